package me.welretor.people;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.db.tables.UserTable;
import me.welretor.stubserver.EventStore;

/**
 * The stub server of the people tests (its data can be changed in memory), the log-in and the waits.
 */
final class PeopleTestSupport {

    private PeopleTestSupport() {
    }

    static EventStore startServer() throws Exception {
        return TestSupport.startServer();
    }

    static void stopServer() {
        TestSupport.stopServer();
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
        // The event "e1" must already hold configuration.settings. The new setting is appended to
        // it.
        JsonArray settings = store.event("e1").getAsJsonObject("configuration").getAsJsonArray("settings");
        settings.add(EventStore.obj("name", name, "value", value));
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(condition);
    }

    /** Logs in through the launcher, then waits until the event's attendees are in the local database. */
    static void logIn(String email, String password, final int attendees) throws Exception {
        TestSupport.logIn(email, password);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This counts every row of the user table, including the logged-in user. The
                // expected number must therefore be the event's whole attendee count.
                return userIds(UserTable.CONTENT_URI).size() == attendees;
            }
        });
    }

    /** The user ids (column 1) of the rows of a cursor. */
    static List<String> userIds(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        // A null or empty cursor gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column 1 is user_id in the projection used below.
                ids.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        return ids;
    }

    static List<String> userIds(Uri uri) {
        // The rows are sorted by user_id, so the ids come back in id order.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"user._id", "user.user_id"}, null, null, "user.user_id")) {
            return userIds(cursor);
        }
    }
}
