package me.welretor.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import me.welretor.R;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.db.tables.UserTable;
import me.welretor.stubserver.EventStore;
import me.welretor.stubserver.StubServer;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

/**
 * A stub server per test with the demo user (u1, Ada) logged in through the launcher, the screens opened in a test,
 * another attendee's posts over HTTP, and the waits.
 */
final class ChatTestSupport {

    /**
     * Shared by the helpers of the running test; start and stop replace them for each test.
     */
    private static StubServer sServer;
    private static EventStore sStore;
    private static String sRoot;
    private static int sPort;
    private static final List<ActivityController<?>> sControllers = new ArrayList<>();

    private ChatTestSupport() {
    }

    /** Points the app at the port of the servers of a test class (before the application starts). */
    static void pointAtServer() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed at once so the StubServer
        // can bind it later.
        try (ServerSocket socket = new ServerSocket(0)) {
            sPort = socket.getLocalPort();
        }
        sRoot = "http://127.0.0.1:" + sPort + "/";
        // The app reads these properties when the application starts, so this runs in @BeforeClass
        // before any test builds it.
        System.setProperty("welretor.api_v2_url", sRoot + "api/v2/");
        System.setProperty("welretor.identity_url", sRoot + "identity/");
    }

    /** Starts a server with fresh data, logs the demo user in and waits for the event's attendees. */
    static EventStore start(String... settings) throws Exception {
        // The data is loaded anew for every test, so changes made by one test never reach the
        // next.
        sStore = new EventStore(StubServer.DEFAULT_DATA_FILE);
        // Each setting is added to e1's configuration with the value "true", e.g.
        // "SESSION_CHANNELS_ENABLED".
        for (String setting : settings) {
            sStore.event("e1").getAsJsonObject("configuration").getAsJsonArray("settings")
                    .add(EventStore.obj("name", setting, "value", "true"));
        }
        sServer = new StubServer(sPort, sStore);
        // the singletons of an earlier test's application
        Field instance = MessagingManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the system's sticky broadcast of the connectivity
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The demo user logs in through the onboarding screen as a user would.
        final Activity login = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("demo@welretor.me");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo");
        login.findViewById(R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                        .query(UserTable.CONTENT_URI, new String[]{"user._id"}, null, null, null)) {
                    // Login is done when the screen finishes and the user table holds the event's
                    // 3 attendees; the count must follow the data file.
                    return login.isFinishing() && cursor != null && cursor.getCount() == 3;
                }
            }
        });
        return sStore;
    }

    /** Closes the screens opened by the test, then stops the server. */
    static void stop() {
        // Screens are destroyed before the server stops.
        for (ActivityController<?> controller : sControllers) {
            controller.pause().stop().destroy();
        }
        sControllers.clear();
        stopServer();
    }

    static void stopServer() {
        if (sServer != null) {
            sServer.stop();
            // Reset to null, so stop after stopServer in the same test does nothing more.
            sServer = null;
        }
    }

    static StubServer server() {
        return sServer;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Every opened screen is kept so that stop, recreate and closeScreen can find its
        // controller.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sControllers.add(controller);
        return controller.get();
    }

    /** Recreates the screen as the system does after a rotation. */
    static Activity recreate(Activity activity) {
        for (ActivityController<?> controller : sControllers) {
            if (controller.get() == activity) {
                // Returns the new instance; null when the screen was not opened through open.
                return controller.recreate().get();
            }
        }
        return null;
    }

    /** Opens the activity that the screen started last. */
    static Activity openNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with a NullPointerException when the screen started nothing.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    static void closeScreen(Activity activity) {
        for (ActivityController<?> controller : sControllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                // Returns right after the removal, so the loop never continues over the changed
                // list.
                sControllers.remove(controller);
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds. Each round runs the tasks waiting on the main looper, then
        // sleeps so the server's threads can answer.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the messages shown, from the top (the latest) down. */
    static List<String> shown(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.chat_view_messages);
        List<String> texts = new ArrayList<>();
        // Every position is bound into a fresh holder of view type 0, so all items are read, not
        // only those laid out. Each item needs a message_body; with no list or adapter the result
        // is empty.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.message_body)).getText().toString());
        }
        return texts;
    }

    static Callable<Boolean> shows(final Activity activity, final String... texts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Order and count must match exactly.
                return shown(activity).equals(java.util.Arrays.asList(texts));
            }
        };
    }

    /** Types the text and taps send. */
    static void send(Activity activity, String text) throws Exception {
        final EditText input = (EditText) activity.findViewById(R.id.input_msg_text);
        input.setText(text);
        activity.findViewById(R.id.message_post_button).performClick();
    }

    /** The room on the server. */
    static JsonObject room(String roomId) {
        return EventStore.find(sStore.event("e1").getAsJsonArray("rooms"), "id", roomId);
    }

    static JsonArray rooms() {
        return EventStore.array(sStore.event("e1"), "rooms");
    }

    /** The id of the direct message room of the demo user with the other user on the server. */
    static String groupRoomId(String otherUserId) {
        for (JsonElement room : rooms()) {
            JsonObject r = room.getAsJsonObject();
            // Members are matched on the JSON text with quotes, so "u1" never matches "u12". The
            // first matching GROUP room wins; null when there is none.
            if ("GROUP".equals(EventStore.string(r, "type")) && r.getAsJsonArray("members").toString().contains("\"" + otherUserId + "\"")) {
                return EventStore.string(r, "id");
            }
        }
        return null;
    }

    /** The texts of the room's messages on the server, in index order. */
    static List<String> serverMessages(String roomId) {
        List<String> texts = new ArrayList<>();
        // Every message of the room needs a data.body string.
        for (JsonElement message : EventStore.filter(EventStore.array(sStore.event("e1"), "roomMessages"), "roomId", roomId)) {
            texts.add(message.getAsJsonObject().getAsJsonObject("data").get("body").getAsString());
        }
        return texts;
    }

    /** Adds a direct message room of the demo user with another attendee to the server. */
    static void addDirectRoom(String roomId, String otherUserId) {
        JsonArray members = new JsonArray();
        members.add("u1");
        members.add(otherUserId);
        // Ids are not checked, so a second call with the same roomId adds a second room.
        EventStore.array(sStore.event("e1"), "rooms").add(EventStore.obj("id", roomId, "type", "GROUP", "members", members,
                "created", "2026-05-30T09:00:00Z"));
    }

    /** Another attendee posts to the room over HTTP, as his app would. */
    static void postAs(String userId, String roomId, String text) throws Exception {
        String token = sStore.newToken(userId);
        // Basic credentials are the user id and a fresh token, e.g. u2 and token t encode "u2:t".
        HttpURLConnection connection = (HttpURLConnection) new URL(sRoot + "api/v2/channels/rooms/" + roomId + "/messages").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Application-Id", "e1");
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((userId + ":" + token).getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = connection.getOutputStream()) {
            // The text goes into the JSON unescaped, so it must hold no quote or backslash.
            out.write(("{\"type\": \"TEXT\", \"data\": {\"body\": \"" + text + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // Any answer other than 200 fails the test.
        assertTrue(connection.getResponseCode() == 200);
        connection.disconnect();
    }
}
