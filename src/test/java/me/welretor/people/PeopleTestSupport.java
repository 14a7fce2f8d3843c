package me.welretor.people;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.stubserver.EventStore;
import me.welretor.stubserver.StubServer;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

/**
 * The stub server of the people tests (its data can be changed in memory), the log-in and the waits.
 */
final class PeopleTestSupport {

    private static final String API_URL = "welretor.api_v2_url";
    private static final String IDENTITY_URL = "welretor.identity_url";

    private static StubServer sServer;

    private PeopleTestSupport() {
    }

    static EventStore startServer() throws Exception {
        EventStore store = new EventStore(StubServer.DEFAULT_DATA_FILE);
        sServer = new StubServer(0, store);
        String root = "http://127.0.0.1:" + sServer.getPort() + "/";
        System.setProperty(API_URL, root + "api/v2/");
        System.setProperty(IDENTITY_URL, root + "identity/");
        return store;
    }

    static void stopServer() {
        sServer.stop();
        System.clearProperty(API_URL);
        System.clearProperty(IDENTITY_URL);
    }

    /** Adds an attendee of the event "e1" in the given user groups. */
    static void addAttendee(EventStore store, String id, String firstName, String lastName, String... groups) {
        JsonArray groupIds = new JsonArray();
        for (String group : groups) {
            groupIds.add(new JsonPrimitive(group));
        }
        JsonArray events = new JsonArray();
        events.add(new JsonPrimitive("e1"));
        store.users().add(EventStore.obj("id", id, "userId", id, "userName", firstName.toLowerCase(), "firstName", firstName,
                "lastName", lastName, "emailAddress", id + "@welretor.me", "password", id, "applicationIds", events,
                "userGroups", groupIds));
    }

    static void setSetting(EventStore store, String name, String value) {
        JsonArray settings = store.event("e1").getAsJsonObject("configuration").getAsJsonArray("settings");
        settings.add(EventStore.obj("name", name, "value", value));
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while (for what should not happen). */
    static void idleFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** Logs in through the launcher, then waits until the event's attendees are in the local database. */
    static void logIn(String email, String password, final int attendees) throws Exception {
        final Activity activity = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() && userIds(UserTable.CONTENT_URI).size() == attendees;
            }
        });
    }

    /** The user ids (column 1) of the rows of a cursor. */
    static List<String> userIds(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        return ids;
    }

    static List<String> userIds(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"user._id", "user.user_id"}, null, null, "user.user_id")) {
            return userIds(cursor);
        }
    }
}
