package me.welretor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import me.welretor.stubserver.EventStore;
import me.welretor.stubserver.StubServer;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

/** The stub server of a test class, the log-in through the launcher, and the waits for the server's answers. */
public final class TestSupport {

    /**
     * Only one server exists at a time. A second startServer without stopServer replaces the
     * reference.
     */
    private static StubServer sServer;

    private TestSupport() {
    }

    /** Starts the server on the event data file before the application of the first test reads its address. */
    public static EventStore startServer() throws Exception {
        return startServer(StubServer.DEFAULT_DATA_FILE);
    }

    public static EventStore startServer(String dataFile) throws Exception {
        EventStore store = new EventStore(dataFile);
        sServer = new StubServer(0, store);
        String root = "http://127.0.0.1:" + sServer.getPort() + "/";
        // The application reads these addresses when it is built, so this must run before the
        // first test.
        System.setProperty("welretor.api_v2_url", root + "api/v2/");
        System.setProperty("welretor.identity_url", root + "identity/");
        return store;
    }

    public static void stopServer() {
        sServer.stop();
        // Cleared so the next test class does not point at the stopped server.
        System.clearProperty("welretor.api_v2_url");
        System.clearProperty("welretor.identity_url");
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            // The condition is checked before the looper runs, so a condition that already holds
            // returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Server answers come on Volley's threads, so sleeping lets them be delivered before
            // the next looper run.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while (for what should not happen). */
    public static void idleFor(long millis) throws Exception {
        // The waitFor limit also applies here, so more than 60000 ms fails the test.
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /**
     * Starts the activity. AppCompat 23's TintResources are built with the JVM's class loader, which under
     * Robolectric loads uninstrumented framework drawables (an indeterminate ProgressBar fails to inflate);
     * they get the activity's class loader first.
     */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        Field classLoader = Resources.class.getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        // Must happen before setup(), because creating the activity inflates its views.
        classLoader.set(controller.get().getResources(), controller.get().getClassLoader());
        return controller.setup().get();
    }

    /** Logs in through the launcher and waits until the event's data is loaded; returns the screen it opened. */
    public static Intent logIn(String email, String password) throws Exception {
        final Activity login = start(OnboardingFlowActivity.class, null);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The launcher finishes only after log-in and the loading of the event's data.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Null if the launcher finished without starting a screen.
        return shadowOf(login).getNextStartedActivity();
    }
}
