package me.welretor.chat;

import static me.welretor.TestSupport.idleFor;
import static me.welretor.chat.ChatTestSupport.open;
import static me.welretor.chat.ChatTestSupport.shows;
import static me.welretor.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import me.welretor.stubserver.StubServer;
import me.welretor.R;
import me.welretor.cache.channels.ChannelRoomUserManager;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.util.ChannelUnreadMessageHandler;

/**
 * The rules under the chat: unread counts (a room's count against the last message seen), and the polling that
 * takes over when the web socket cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreadAndPollingTest {

    @BeforeClass
    public static void pointAtServer() throws Exception {
        ChatTestSupport.pointAtServer();
    }

    @Before
    public void setUp() throws Exception {
        ChatTestSupport.start();
    }

    @After
    public void tearDown() {
        ChatTestSupport.stop();
    }

    private static String unreadOfGeneral(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("General".equals(((TextView) row.findViewById(R.id.channel_room_title)).getText().toString())) {
                TextView unread = (TextView) row.findViewById(R.id.channel_room_unread);
                return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
            }
        }
        return null;
    }

    @Test
    public void unreadCountsFollowTheLastMessageSeen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final ListView list = (ListView) open(TopicListActivity.class, TopicListActivity.createIntent(app))
                .findViewById(R.id.channel_room_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(unreadOfGeneral(list));
            }
        });

        // two messages arrive; a push tells the index of the latest
        ChatTestSupport.postAs("u2", "1", "Third");
        ChatTestSupport.postAs("u3", "1", "Fourth");
        ChannelUnreadMessageHandler handler = new ChannelUnreadMessageHandler(app);
        handler.getAllChannelUnreadMessageCount();
        handler.updateRoomMessageCount("1", 4);
        assertEquals(4, handler.getRoomUnreadMessageMap().get("1").getUnreadMessage());
        assertEquals(0, handler.getRoomUnreadMessageMap().get("2").getUnreadMessage());

        // reading the room leaves nothing unread
        Activity channel = open(MessagingActivity.class, MessagingActivity.createIntentChannelRoom(app, "1"));
        waitFor(shows(channel, "Fourth", "Third", "Come by booth B12", "Welcome to the summit chat!"));
        handler = new ChannelUnreadMessageHandler(app);
        handler.getAllChannelUnreadMessageCount();
        assertEquals(0, handler.getRoomUnreadMessageMap().get("1").getUnreadMessage());
    }

    @Test
    public void messagesArePolledWhenTheWebSocketIsGone() throws Exception {
        final Activity channel = open(MessagingActivity.class,
                MessagingActivity.createIntentChannelRoom(RuntimeEnvironment.getApplication(), "1"));
        waitFor(shows(channel, "Come by booth B12", "Welcome to the summit chat!"));

        // the server's web socket goes away: the screen retries, then falls back to polling every 15 s
        Field channels = StubServer.class.getDeclaredField("mChannels");
        channels.setAccessible(true);
        Object socket = channels.get(ChatTestSupport.server());
        Method stop = socket.getClass().getDeclaredMethod("stop");
        stop.setAccessible(true);
        stop.invoke(socket);
        ChatTestSupport.postAs("u2", "1", "Polled");
        idleFor(3000);
        assertTrue(ChatTestSupport.shown(channel).size() == 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(shows(channel, "Polled", "Come by booth B12", "Welcome to the summit chat!"));

        // the screen is left: the polling ends with it
        ChatTestSupport.closeScreen(channel);
        ChatTestSupport.postAs("u2", "1", "Unseen");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        idleFor(2000);
        assertEquals(3, new ChannelRoomUserManager(RuntimeEnvironment.getApplication()).getLatestMessageIndex("1"));
    }
}
