/*
 * Tests the session chat tab inside a session's details screen, with the SESSION_CHANNELS_ENABLED
 * setting added to event e1. Opening session 102 should make the server hold a SESSION room for
 * that item. The test waits until the join button is visible and enabled, joins, waits for the
 * send button, posts, and checks the message both on screen and on the server. Reopening the
 * screen must show the same message and leave one SESSION room.
 */
package me.welretor.chat;

import static me.welretor.chat.ChatTestSupport.open;
import static me.welretor.chat.ChatTestSupport.shows;
import static me.welretor.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.channels.SessionMessagingFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Session chat inside a session's details: the session's channel is got (created on the server the first time),
 * joined, and posted in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionChatTest {

    @BeforeClass
    public static void pointAtServer() throws Exception {
        ChatTestSupport.pointAtServer();
    }

    @Before
    public void setUp() throws Exception {
        // The setting is appended to the event's configuration settings with value true before the
        // server starts and the demo user logs in.
        ChatTestSupport.start("SESSION_CHANNELS_ENABLED");
    }

    @After
    public void tearDown() {
        ChatTestSupport.stop();
    }

    private static SessionMessagingFragment openChatTab() throws Exception {
        final ItemDetailsFragmentActivity details = open(ItemDetailsFragmentActivity.class,
                ItemDetailsFragmentActivity.createItemDetailsIntent("102", RuntimeEnvironment.getApplication()));
        // A one-element array lets the anonymous Callable store the fragment it finds, since
        // captured locals must be final.
        final SessionMessagingFragment[] chat = new SessionMessagingFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getFragments may return null before any child fragment is added, hence the
                // check; if several match, the last SessionMessagingFragment found wins.
                if (details.getMainFragment().getChildFragmentManager().getFragments() != null) {
                    for (Fragment fragment : details.getMainFragment().getChildFragmentManager().getFragments()) {
                        if (fragment instanceof SessionMessagingFragment) {
                            chat[0] = (SessionMessagingFragment) fragment;
                        }
                    }
                }
                return chat[0] != null && chat[0].getView() != null;
            }
        });
        // The chat fragment's view sits directly inside a ViewPager, and page 1 is selected to
        // bring up the chat tab.
        ViewPager pager = (ViewPager) chat[0].getView().getParent();
        pager.setCurrentItem(1);
        return chat[0];
    }

    private JsonObject sessionRoom() {
        return EventStore.find(EventStore.filter(ChatTestSupport.rooms(), "type", "SESSION"), "itemId", "102");
    }

    @Test
    public void sessionChannelIsCreatedOnceJoinedAndPostedIn() throws Exception {
        final SessionMessagingFragment chat = openChatTab();
        final View join = chat.getView().findViewById(R.id.topic_join_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sessionRoom() != null && join.getVisibility() == View.VISIBLE && join.isEnabled();
            }
        });
        join.performClick();
        final View send = chat.getView().findViewById(R.id.message_post_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.getVisibility() == View.VISIBLE;
            }
        });
        ChatTestSupport.send(chat.getActivity(), "Great talk");
        waitFor(shows(chat.getActivity(), "Great talk"));
        // sessionRoom picks the SESSION room whose itemId is 102, so its id ties the server
        // messages to this session.
        String roomId = EventStore.string(sessionRoom(), "id");
        assertEquals(Arrays.asList("Great talk"), ChatTestSupport.serverMessages(roomId));

        // the next visit gets the same room
        ChatTestSupport.closeScreen(chat.getActivity());
        final SessionMessagingFragment again = openChatTab();
        waitFor(shows(again.getActivity(), "Great talk"));
        assertEquals(1, EventStore.filter(ChatTestSupport.rooms(), "type", "SESSION").size());
    }
}
