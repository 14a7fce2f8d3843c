package me.welretor.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.stubserver.EventStore;
import me.welretor.stubserver.StubServer;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server with the map test event (two levels, five exhibitors with booths), and its attendee logged in
 * through the log-in screen, which also loads the event's data.
 */
final class MapTestSupport {

    private static final String DATA_FILE = "src/test/resources/me/welretor/map/map-event.json";
    private static final String API_URL = "welretor.api_v2_url";
    private static final String IDENTITY_URL = "welretor.identity_url";

    /** The data of the server last started. */
    static EventStore sStore;

    private MapTestSupport() {
    }

    static StubServer startServer() throws Exception {
        sStore = new EventStore(DATA_FILE);
        StubServer server = new StubServer(0, sStore);
        String root = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty(API_URL, root + "api/v2/");
        System.setProperty(IDENTITY_URL, root + "identity/");
        return server;
    }

    static void stopServer(StubServer server) {
        server.stop();
        System.clearProperty(API_URL);
        System.clearProperty(IDENTITY_URL);
    }

    static void logIn() throws Exception {
        final OnboardingFlowActivity login = Robolectric.setupActivity(OnboardingFlowActivity.class);
        ((EditText) login.findViewById(R.id.login_email)).setText("demo@welretor.me");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** The map of the activity's map fragment, once the fragment shows it. */
    static GoogleMap map(final Activity activity) throws Exception {
        waitFor(() -> mapFragment(activity) != null && mapFragment(activity).getMap() != null);
        return mapFragment(activity).getMap();
    }

    private static SupportMapFragment mapFragment(Activity activity) {
        return (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("MapFragment");
    }

    /** Also draws the activity's window each round, which moves its sliding panel on as a screen would. */
    static void waitFor(Activity activity, final Callable<Boolean> condition) throws Exception {
        final View window = activity.getWindow().getDecorView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            window.draw(canvas);
            return condition.call();
        });
    }

    /** Runs the main looper (and its clock) until the condition holds: answers, loaders and camera moves end there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
