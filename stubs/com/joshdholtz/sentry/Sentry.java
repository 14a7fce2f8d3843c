// Stand-in for the Sentry crash-report client (com.joshdholtz.sentry, not served by any registry): builds the events
// it is given and keeps them in memory; it sends nothing. Like the client, init() installs a default uncaught exception
// handler that captures the exception, then hands it on to the handler that was there.
package com.joshdholtz.sentry;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sentry {

    private static final String TAG = "Sentry";
    private static final List<SentryEventBuilder> sCapturedEvents = Collections.synchronizedList(new ArrayList<SentryEventBuilder>());
    private static volatile String sDsn;
    private static volatile SentryEventCaptureListener sCaptureListener;

    public static void init(Context context, String dsn) {
        sDsn = dsn;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof UncaughtHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(previous));
        }
    }

    private static class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        UncaughtHandler(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable t) {
            captureException(t);
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, t);
            } else {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                t.printStackTrace();
            }
        }
    }

    public static String getDsn() {
        return sDsn;
    }

    public static void setCaptureListener(SentryEventCaptureListener captureListener) {
        sCaptureListener = captureListener;
    }

    public static void captureException(Throwable t) {
        if (sDsn == null) {
            Log.w(TAG, "Sentry is not initialised; event dropped", t);
            return;
        }
        SentryEventBuilder builder = new SentryEventBuilder().setMessage(t.getMessage()).setException(t);
        SentryEventCaptureListener listener = sCaptureListener;
        if (listener != null) {
            builder = listener.beforeCapture(builder);
        }
        if (builder != null) {
            sCapturedEvents.add(builder);
        }
    }

    /** The events captured so far, oldest first. */
    public static List<SentryEventBuilder> getCapturedEvents() {
        synchronized (sCapturedEvents) {
            return new ArrayList<>(sCapturedEvents);
        }
    }

    public interface SentryEventCaptureListener {
        SentryEventBuilder beforeCapture(SentryEventBuilder builder);
    }

    public static class SentryEventBuilder {
        private String mMessage;
        private String mStackTrace;
        private Map<String, String> mTags = new HashMap<>();

        public SentryEventBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public SentryEventBuilder setException(Throwable t) {
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            mStackTrace = writer.toString();
            return this;
        }

        public SentryEventBuilder setTags(Map<String, String> tags) {
            mTags = new HashMap<>(tags);
            return this;
        }

        public String getMessage() {
            return mMessage;
        }

        public String getStackTrace() {
            return mStackTrace;
        }

        public Map<String, String> getTags() {
            return mTags;
        }
    }
}
