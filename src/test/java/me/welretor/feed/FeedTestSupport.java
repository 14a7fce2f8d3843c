package me.welretor.feed;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.stubserver.EventStore;

/** The stub server of a test class, the demo user logged in through the launcher, and waits for the server's answers. */
final class FeedTestSupport {

    private static EventStore sStore;
    private static JsonArray sPosts;

    private FeedTestSupport() {
    }

    /** Starts the server before the application of the first test is created (it reads the server's address). */
    static void startServer() throws Exception {
        sStore = TestSupport.startServer();
        sPosts = copy(posts());
    }

    static void stopServer() {
        TestSupport.stopServer();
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
        TestSupport.waitFor(condition);
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) throws Exception {
        return TestSupport.start(activityClass, intent);
    }

    /** Logs the demo user in and waits until the event's data is loaded. */
    static void logIn() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
    }
}
