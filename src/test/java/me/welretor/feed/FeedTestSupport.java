package me.welretor.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.stubserver.StubServer;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

/** Starts the stub server once, logs the demo user in through the launcher and waits for the server's answers. */
class FeedTestSupport {

    private static int sPort;

    static synchronized void startServer() throws Exception {
        if (sPort == 0) {
            sPort = StubServer.start(0, StubServer.DEFAULT_DATA_FILE);
            System.setProperty("welretor.api_v2_url", "http://127.0.0.1:" + sPort + "/api/v2/");
            System.setProperty("welretor.identity_url", "http://127.0.0.1:" + sPort + "/identity/");
        }
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Logs the demo user in and waits until the event's data is loaded. */
    static void logIn() throws Exception {
        final Activity login = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("demo@welretor.me");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo");
        login.findViewById(R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }
}
