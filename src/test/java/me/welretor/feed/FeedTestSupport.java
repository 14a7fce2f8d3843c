package me.welretor.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.stubserver.EventStore;
import me.welretor.stubserver.StubServer;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

/** The stub server of a test class, the demo user logged in through the launcher, and waits for the server's answers. */
final class FeedTestSupport {

    private static StubServer sServer;
    private static EventStore sStore;
    private static JsonArray sPosts;

    private FeedTestSupport() {
    }

    /** Starts the server before the application of the first test is created (it reads the server's address). */
    static void startServer() throws Exception {
        sStore = new EventStore(StubServer.DEFAULT_DATA_FILE);
        sServer = new StubServer(0, sStore);
        String root = "http://127.0.0.1:" + sServer.getPort() + "/";
        System.setProperty("welretor.api_v2_url", root + "api/v2/");
        System.setProperty("welretor.identity_url", root + "identity/");
        sPosts = copy(posts());
    }

    static void stopServer() {
        sServer.stop();
    }

    /** Takes the server's posts back to those of the event data file. */
    static void resetPosts() {
        sStore.event("e1").add("activities", copy(sPosts));
    }

    private static JsonArray copy(JsonArray array) {
        return new JsonParser().parse(array.toString()).getAsJsonArray();
    }

    /** The posts of the demo event on the server. */
    static JsonArray posts() {
        return sStore.event("e1").getAsJsonArray("activities");
    }

    /** Adds a post of another attendee, about its own item, to the server. */
    static JsonObject addPost(String id, String notes, String updated) {
        JsonObject post = EventStore.obj("id", id, "type", "CHECKIN", "sourceUserId", "u2", "itemId", "item-" + id,
                "notes", notes, "created", updated, "updated", updated);
        posts().add(post);
        return post;
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Starts the activity. AppCompat 23's TintResources are built with the JVM's class loader, which under
     * Robolectric loads uninstrumented framework drawables (an indeterminate ProgressBar fails to inflate);
     * they get the activity's class loader first.
     */
    static <T extends Activity> T start(Class<T> activityClass, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        Field classLoader = Resources.class.getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        classLoader.set(controller.get().getResources(), controller.get().getClassLoader());
        return controller.setup().get();
    }

    /** Logs the demo user in and waits until the event's data is loaded. */
    static void logIn() throws Exception {
        final Activity login = start(OnboardingFlowActivity.class, null);
        ((EditText) login.findViewById(R.id.login_email)).setText("demo@welretor.me");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo");
        login.findViewById(R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        shadowOf(login).getNextStartedActivity();
    }
}
