/*
 * Sends exceptions to the crash reporter chosen in init; SENTRY is the only member of the enum.
 * The chosen system is kept in a static field, so logException can be called statically from
 * anywhere. Setup reads the DSN from the application object inside a Tasker task. When a DSN is
 * present, it initialises Sentry and installs a listener that adds device, build, package and API
 * tags to each captured event.
 */
package me.welretor.crashmanager;

import android.content.Context;
import android.os.Build;

import com.joshdholtz.sentry.Sentry;
import com.mastertechsoftware.tasker.DefaultTask;
import com.mastertechsoftware.tasker.Tasker;

import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstracts the implementation details of our crash handler. Takes an application context and determines what kind of crash system we have active, and sets up the configuration for it.
 */
public class CrashManager {

    // Keys for tags
    public static final String ENVIRONMENT = "Environment";
    public static final String PRODUCTION = "Production";
    public static final String BUNDLE_IDENTIFIER = "BundleIdentifier";
    public static final String DEVICE_MODEL = "Device-model";
    public static final String BUILD_VERSION = "Build-Version";
    public static final String OS_VERSION = "OS-version";
    public static final String PLATFORM = "Platform";
    public static final String COREAPI = "CoreAPI";
    public static final String ANDROID = "Android";
    public static final String DEBUG = "Debug";
    /**
     * Static and set to SENTRY by default, so logException sends to Sentry even if init was never
     * called.
     */
    private static CRASH_SYSTEM currentCrashSystem = CRASH_SYSTEM.SENTRY;

    public static void logException(Throwable th) {
        switch (currentCrashSystem) {
            case SENTRY:
                try {
                    // Any exception thrown by the reporter is swallowed, so logging a crash never
                    // throws back into the caller.
                    Sentry.captureException(th);
                } catch (Exception e) {

                }

                break;
        }
    }

    public static CRASH_SYSTEM getCurrentCrashSystem() {
        return currentCrashSystem;
    }

    /**
     * Setup and event handler based on the active CrashSystem. Should be Called in Application.onCreate()
     *
     * @param app      the application context, usually just use this from the Application.onCreate().
     * @param Provider Which type of crash manager are we using
     */
    public void init(final Context app, CRASH_SYSTEM Provider) {
        // Stored before setup runs, so later logException calls use the chosen system.
        currentCrashSystem = Provider;
        switch (currentCrashSystem) {
            case SENTRY:
                setupSentry(app);
                break;
        }
    }

    private void setupSentry(final Context context) {

        Tasker.create()
                .addTask(new DefaultTask() {
                    @Override
                    public Object run() {
                        final String DSN;

                        // The DSN getter exists on WelreTorApplication, so any other context is
                        // swapped for its application context before the cast.
                        if (context instanceof WelreTorApplication) {
                            DSN = ((WelreTorApplication) context).getSentryDSN();
                        } else {
                            DSN = ((WelreTorApplication) context.getApplicationContext()).getSentryDSN();
                        }

                        // Without a DSN, Sentry is never initialised and no capture listener is
                        // installed; the missing DSN is only logged.
                        if (StringUtils.isNotEmpty(DSN)) {
                            Sentry.init(context, DSN);
                            Sentry.setCaptureListener(new Sentry.SentryEventCaptureListener() {
                                @Override
                                public Sentry.SentryEventBuilder beforeCapture(Sentry.SentryEventBuilder builder) {

                                    // A fresh tag map is built on every capture, so the API URL
                                    // reflects the provider at the time of the event, not at
                                    // setup.
                                    Map<String, String> tags = new HashMap<>();
                                    // The build version tag is a fixed string and the environment
                                    // tag is always Production, whatever build is running.
                                    tags.put(BUILD_VERSION, "6.37.0.0");
                                    tags.put(DEVICE_MODEL, Build.DEVICE);
                                    tags.put(OS_VERSION, Build.VERSION.RELEASE);
                                    tags.put(PLATFORM, ANDROID);
                                    tags.put(ENVIRONMENT, PRODUCTION);
                                    tags.put(BUNDLE_IDENTIFIER, context.getPackageName());

                                    // The CoreAPI tag is added only when both a provider and its
                                    // service info exist; otherwise the event is sent without it.
                                    ServiceProvider provider = ServerApi.getProvider();
                                    if (provider != null) {
                                        ServiceInfo serviceInfo = provider.getServiceInfo();
                                        if (serviceInfo != null) {
                                            tags.put(COREAPI, serviceInfo.getApiV2Url());
                                        }
                                    }


                                    builder.setTags(tags);
                                    return builder;
                                }
                            });
                        } else {
                            DDLog.e("DSN not found for Sentry Logging");
                        }

                        // The task returns no result; its work is the side effect of configuring
                        // Sentry.
                        return null;
                    }

                })
                .run();

    }


    public enum CRASH_SYSTEM {
        SENTRY
    }
}
