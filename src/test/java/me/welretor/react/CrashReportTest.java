/*
 * Points the crash reporter at the stub server and checks that an exception thrown on a background
 * thread ends up as a captured Sentry event carrying the app's tags. The DSN is derived from the
 * stub server's API URL and published as a system property before any test runs; it is cleared
 * again after the last test.
 */
package me.welretor.react;

import static me.welretor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.joshdholtz.sentry.Sentry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.crashmanager.CrashManager;

/** The crash reporting that the application sets up at start: an uncaught exception reaches Sentry with the tags. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private static String sDsn;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
        // The DSN keeps the API URL's host and port and swaps the trailing api/v2/ for sentry/2,
        // so events go to the stub server.
        sDsn = System.getProperty("welretor.api_v2_url").replace("api/v2/", "sentry/2");
        System.setProperty("welretor.sentry_dsn", sDsn);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("welretor.sentry_dsn");
        TestSupport.stopServer();
    }

    @Test
    public void uncaughtExceptionIsCapturedWithTheTags() throws Exception {
        // Waits until Sentry reports exactly the derived DSN before anything is thrown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sDsn.equals(Sentry.getDsn());
            }
        });
        // The exception is left uncaught on a thread of its own, so it goes to that thread's
        // uncaught-exception handling instead of failing the test. The join waits for that
        // handling to end before the events are read.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("plugin crashed");
            }
        });
        thread.start();
        thread.join();

        List<Sentry.SentryEventBuilder> events = Sentry.getCapturedEvents();
        // The newest captured event is the last in the list; an empty list would give index -1 and
        // throw.
        Sentry.SentryEventBuilder event = events.get(events.size() - 1);
        assertEquals("plugin crashed", event.getMessage());
        Map<String, String> tags = event.getTags();
        assertEquals(System.getProperty("welretor.api_v2_url"), tags.get(CrashManager.COREAPI));
        assertEquals("me.welretor", tags.get(CrashManager.BUNDLE_IDENTIFIER));
        assertEquals("6.37.0.0", tags.get(CrashManager.BUILD_VERSION));
        assertEquals(CrashManager.ANDROID, tags.get(CrashManager.PLATFORM));
    }
}
