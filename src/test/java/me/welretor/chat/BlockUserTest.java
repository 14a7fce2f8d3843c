/*
 * Checks blocking from a direct conversation. Ben (u2) posts into a new direct room, Ada opens it
 * and taps the block menu item. The test then waits until the conversation shows no messages and
 * the server's event data records a block of u2 by u1. A channel opened meanwhile must show only
 * the other messages. A second tap on the same item brings the message back and removes the block
 * on the server.
 */
package me.welretor.chat;

import static me.welretor.chat.ChatTestSupport.open;
import static me.welretor.chat.ChatTestSupport.shows;
import static me.welretor.chat.ChatTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.channels.MessagingActivity;

/**
 * Block and unblock a user from the direct messages with him: his messages are hidden there and in the channels.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockUserTest {

    @BeforeClass
    public static void pointAtServer() throws Exception {
        ChatTestSupport.pointAtServer();
    }

    private EventStore mStore;

    @Before
    public void setUp() throws Exception {
        mStore = ChatTestSupport.start();
    }

    @After
    public void tearDown() {
        ChatTestSupport.stop();
    }

    /**
     * Takes the blocks array of event e1, keeps the entries whose userId is u1 and looks for one
     * with blockedUserId u2. The result is compared with the wanted state, so one helper waits for
     * both blocking and unblocking.
     */
    private Callable<Boolean> blockedOnServer(final boolean blocked) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsonArray blocks = EventStore.array(mStore.event("e1"), "blocks");
                return (EventStore.find(EventStore.filter(blocks, "userId", "u1"), "blockedUserId", "u2") != null) == blocked;
            }
        };
    }

    /** Ben wrote to Ada before: she opens their conversation. */
    @Test
    public void blockedUsersMessagesAreHiddenUntilUnblocked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ChatTestSupport.addDirectRoom("5", "u2");
        ChatTestSupport.postAs("u2", "5", "Hello Ada");
        Activity direct = open(MessagingActivity.class,
                MessagingActivity.createIntentDirectMessaging(app, "", 0, OpenConversationTest.user("u2")));
        waitFor(shows(direct, "Hello Ada"));

        shadowOf(direct).clickMenuItem(R.id.menu_block_user);
        // With no texts, shows waits until the message list is empty.
        waitFor(shows(direct));
        waitFor(blockedOnServer(true));
        // Ben's message in the channel is hidden too
        Activity channel = open(MessagingActivity.class, MessagingActivity.createIntentChannelRoom(app, "1"));
        waitFor(shows(channel, "Come by booth B12"));
        ChatTestSupport.closeScreen(channel);

        shadowOf(direct).clickMenuItem(R.id.menu_block_user);
        waitFor(shows(direct, "Hello Ada"));
        waitFor(blockedOnServer(false));
    }
}
