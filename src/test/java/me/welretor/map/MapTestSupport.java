package me.welretor.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.stubserver.EventStore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server with the map test event (two levels, five exhibitors with booths), and its attendee logged in
 * through the log-in screen, which also loads the event's data.
 */
final class MapTestSupport {

    private static final String DATA_FILE = "src/test/resources/me/welretor/map/map-event.json";

    /** The data of the server last started. */
    static EventStore sStore;

    private MapTestSupport() {
    }

    static void startServer() throws Exception {
        sStore = TestSupport.startServer(DATA_FILE);
    }

    static void logIn() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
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
