/*
 * Exercises topic channels against the stub server. The first test picks General from the two-row
 * topic list and checks that a non-member sees a disabled input and no send button. It then joins,
 * posts and compares the order on screen, latest first, with the server's, oldest first, and with
 * the app's stored max index. Finally u2 posts over HTTP and the message must appear live. The
 * other tests check that a recreated channel keeps one fragment and its title, that a draft
 * survives closing the screen, that the info screen shows the description, and that its switch
 * turns the room's notifications off.
 */
package me.welretor.chat;

import static me.welretor.chat.ChatTestSupport.open;
import static me.welretor.chat.ChatTestSupport.shows;
import static me.welretor.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.ui.channels.ChannelInfoActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;

/**
 * Read and post in a topic channel: from the channel list, join, post, see another attendee's message come over the
 * web socket; the draft kept per room, the room info and its notification switch.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicChannelTest {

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

    @Test
    public void joinPostAndReceiveLive() throws Exception {
        final Activity topics = open(TopicListActivity.class, TopicListActivity.createIntent(RuntimeEnvironment.getApplication()));
        final ListView list = (ListView) topics.findViewById(R.id.channel_room_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the laid-out children must be 2, so that getChildAt
                // below has views to read and click.
                return list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
            }
        });
        // The row order is not assumed: the row titled General is clicked, or else the other row.
        int general = "General".equals(((TextView) list.getChildAt(0).findViewById(R.id.channel_room_title)).getText().toString()) ? 0 : 1;
        list.performItemClick(list.getChildAt(general), general, list.getItemIdAtPosition(general));
        final Activity channel = ChatTestSupport.openNext(topics);
        waitFor(shows(channel, "Come by booth B12", "Welcome to the summit chat!"));

        // not a member yet: the join button instead of the send button
        final View send = channel.findViewById(R.id.message_post_button);
        assertFalse(channel.findViewById(R.id.input_msg_text).isEnabled());
        assertEquals(View.GONE, send.getVisibility());
        channel.findViewById(R.id.topic_join_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(ChatTestSupport.room("1").getAsJsonArray("members").toString().contains("\"u1\""));

        ChatTestSupport.send(channel, "Hello all");
        // The screen lists the newest message first, while serverMessages keeps index order, so
        // the same three texts appear reversed in the next assertion.
        waitFor(shows(channel, "Hello all", "Come by booth B12", "Welcome to the summit chat!"));
        assertEquals(Arrays.asList("Welcome to the summit chat!", "Come by booth B12", "Hello all"), ChatTestSupport.serverMessages("1"));
        // the server numbered it after the others; the next message follows it
        assertEquals(4, ChannelStateManager.getCurrentMaxMessageIndex(channel, "1"));

        // another attendee posts: the web socket brings it (the polling fallback never ran: the clock stood still)
        ChatTestSupport.postAs("u2", "1", "Ben here");
        waitFor(shows(channel, "Ben here", "Hello all", "Come by booth B12", "Welcome to the summit chat!"));
    }

    @Test
    public void aRecreatedChannelIsShownOnce() throws Exception {
        Activity channel = open(MessagingActivity.class, MessagingActivity.createIntentChannelRoom(RuntimeEnvironment.getApplication(), "1"));
        waitFor(shows(channel, "Come by booth B12", "Welcome to the summit chat!"));

        // recreate replaces the activity through its controller, as after a rotation; the returned
        // instance must be used from here on.
        channel = ChatTestSupport.recreate(channel);
        assertEquals("General", ((AppCompatActivity) channel).getSupportActionBar().getTitle().toString());
        // A single child in root_container shows that the restored fragment was not added a second
        // time.
        assertEquals(1, ((ViewGroup) channel.findViewById(R.id.root_container)).getChildCount());

        // the compose bar taken off the screen, put back and taken off again
        View compose = channel.findViewById(R.id.message_compose_layout);
        ViewGroup bar = (ViewGroup) compose.getParent();
        // Detaching, re-adding and detaching the compose view again must not throw; the test makes
        // no other assertion about it.
        bar.removeView(compose);
        bar.addView(compose);
        bar.removeView(compose);
    }

    @Test
    public void draftNotificationSwitchAndInfo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final Activity first = open(MessagingActivity.class, MessagingActivity.createIntentChannelRoom(app, "2"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits only until the input view exists, not for any messages, since the draft is
                // typed right away.
                return first.findViewById(R.id.input_msg_text) != null;
            }
        });
        Activity channel = first;
        ((EditText) channel.findViewById(R.id.input_msg_text)).setText("a draft");
        // Closing pauses, stops and destroys the screen, which gives it the chance to keep the
        // typed text for room 2.
        ChatTestSupport.closeScreen(channel);

        channel = open(MessagingActivity.class, MessagingActivity.createIntentChannelRoom(app, "2"));
        // Checked right after open, with no wait, so the draft must be restored during setup.
        assertEquals("a draft", ((EditText) channel.findViewById(R.id.input_msg_text)).getText().toString());

        shadowOf(channel).clickMenuItem(R.id.menu_channel_info);
        Activity info = ChatTestSupport.openNext(channel);
        assertTrue(info instanceof ChannelInfoActivity);
        assertEquals("Models, notebooks and pipelines", ((TextView) info.findViewById(R.id.channel_info_description)).getText().toString());
        Switch notifications = (Switch) info.findViewById(R.id.channel_info_notification_switch);
        // Notifications start on for the room, and a single click on the switch must store the
        // setting as off for room 2 at once.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(ChannelStateManager.getNotificationSettingForRoomid(app, "2"));
    }
}
