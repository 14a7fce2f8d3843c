/*
 * Opens MessagingActivity in several ways against the stub server and checks what it shows and
 * what it changes there. A direct message with an attendee must create one group room and send a
 * message, and a later visit must open from the device alone after the server is stopped. A push
 * intent opens the sender's room titled with his name. A room id opens a topic channel, or, for an
 * unknown id, shows the unable-to-get-data toast. One test also checks that the room list subtitle
 * shows the later of two messages stamped with the same second.
 */
package me.welretor.chat;

import static me.welretor.chat.ChatTestSupport.open;
import static me.welretor.chat.ChatTestSupport.shows;
import static me.welretor.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * Open a conversation (MessagingActivity): a direct message with a user, a room from a push, a channel by its room id.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenConversationTest {

    private EventStore mStore;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        ChatTestSupport.pointAtServer();
    }

    @Before
    public void setUp() throws Exception {
        mStore = ChatTestSupport.start();
    }

    @After
    public void tearDown() {
        ChatTestSupport.stop();
    }

    /** The attendee as the app keeps him. */
    static User user(String userId) {
        // Queries the app's own user table, not the server, so it relies on start() having synced
        // the attendees into the device database first.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(UserTable.buildGetByUserId(userId), UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            return User.createUserFromCursor(cursor);
        }
    }

    /**
     * Counts the rooms of type GROUP held by the server; the first test expects 1 once the direct
     * conversation is ready.
     */
    private static int groupRooms() {
        int count = 0;
        for (Object room : ChatTestSupport.rooms()) {
            count += "GROUP".equals(((com.google.gson.JsonObject) room).get("type").getAsString()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void directMessageCreatesTheRoomOnlyWhenMissing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity first = open(MessagingActivity.class, MessagingActivity.createIntentDirectMessaging(app, "", 0, user("u3")));
        final EditText input = (EditText) first.findViewById(R.id.input_msg_text);
        // Waits for the input to become enabled before counting rooms and sending, so the count is
        // taken after the conversation has finished opening.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return input.isEnabled();
            }
        });
        assertEquals(1, groupRooms());
        ChatTestSupport.send(first, "Hi Cleo");
        waitFor(shows(first, "Hi Cleo"));
        ChatTestSupport.closeScreen(first);

        assertEquals(Arrays.asList("Hi Cleo"), ChatTestSupport.serverMessages(ChatTestSupport.groupRoomId("u3")));

        // the room is on the device now: it opens without the server
        ChatTestSupport.stopServer();
        // With the server stopped, this second open must come from local data: the same message is
        // shown, the input is enabled and no toast is raised.
        Activity second = open(MessagingActivity.class, MessagingActivity.createIntentDirectMessaging(app, "", 0, user("u3")));
        waitFor(shows(second, "Hi Cleo"));
        assertTrue(((EditText) second.findViewById(R.id.input_msg_text)).isEnabled());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushOpensTheRoomOfTheSender() throws Exception {
        ChatTestSupport.addDirectRoom("5", "u2");
        // postAs sends the message over HTTP with u2's token, so it is on the server before the
        // push intent is opened.
        ChatTestSupport.postAs("u2", "5", "Hello Ada");
        Activity activity = open(MessagingActivity.class,
                MessagingActivity.createIntentForPush(RuntimeEnvironment.getApplication(), "5", "u2", 1));
        waitFor(shows(activity, "Hello Ada"));
        assertEquals("Ben Speaker", ((MessagingActivity) activity).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theMessagesListShowsARoomsLatestMessageWhenItsLastTwoShareASecond() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ChatTestSupport.addDirectRoom("5", "u2");
        ChatTestSupport.postAs("u2", "5", "Yes, at ten");
        ChatTestSupport.postAs("u2", "5", "Bring the crane specs");
        // Gives both messages of room 5 the same created time, so time alone cannot tell them
        // apart; the list must still show the later post, "Bring the crane specs".
        for (JsonElement message : EventStore.filter(EventStore.array(mStore.event("e1"), "roomMessages"), "roomId", "5")) {
            message.getAsJsonObject().addProperty("created", "2026-05-30T09:10:00Z");
        }
        Activity conversation = open(MessagingActivity.class, MessagingActivity.createIntentForPush(app, "5", "u2", 2));
        // The conversation lists the latest message first, so the second post comes first.
        waitFor(shows(conversation, "Bring the crane specs", "Yes, at ten"));
        ChatTestSupport.closeScreen(conversation);

        final ListView list = (ListView) open(ChannelsRoomListActivity.class, ChannelsRoomListActivity.createIntent(app))
                .findViewById(R.id.channel_room_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1 && "Bring the crane specs".equals(
                        ((TextView) list.getChildAt(0).findViewById(R.id.channel_room_subtitle)).getText().toString());
            }
        });
    }

    @Test
    public void roomIdOpensTheTopicChannelAfterFetchingTheRooms() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        MessagingActivity activity = (MessagingActivity) open(MessagingActivity.class, MessagingActivity.createIntentChannelRoom(app, "1"));
        waitFor(shows(activity, "Come by booth B12", "Welcome to the summit chat!"));
        assertEquals("General", activity.getSupportActionBar().getTitle().toString());

        // Room 99 is expected to be unknown to the server, so the test waits for the error toast
        // rather than for messages.
        open(MessagingActivity.class, MessagingActivity.createIntentChannelRoom(app, "99"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.unable_to_get_data).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
