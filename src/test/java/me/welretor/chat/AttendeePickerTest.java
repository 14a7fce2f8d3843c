/*
 * Drives the attendee picker end to end against the stub server that ChatTestSupport starts for
 * each test, with the demo user logged in. One test opens the picker from the messages list menu
 * and waits until the adapter's cursor and the list's child views both match the expected user
 * order. It then clicks the first row and checks that the conversation opens titled with that
 * attendee and that a group room with that user now exists on the server. The other test starts
 * the list activity with a search intent and expects only the matching attendee.
 */
package me.welretor.chat;

import static me.welretor.chat.ChatTestSupport.open;
import static me.welretor.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.channels.ChannelsAttendeeListFragment;
import me.welretor.ui.channels.ChannelsRoomListActivity;

/**
 * Pick an attendee to message ("New message" of the messages list, or a search), then the conversation opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeePickerTest {

    /**
     * Runs once per class, so the free port and the URL system properties are set before any
     * application reads them.
     */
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

    /**
     * Assumes the activity is a ChannelsRoomListActivity hosting the picker in root_container; any
     * other activity or fragment there throws ClassCastException.
     */
    private static ChannelsAttendeeListFragment picker(Activity activity) {
        return (ChannelsAttendeeListFragment) ((ChannelsRoomListActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.root_container);
    }

    /**
     * Reads column 1 of each cursor row as the user id and stops when moveToPosition fails; a null
     * cursor, before the adapter has loaded, gives an empty list.
     */
    private static List<String> userIds(ChannelsAttendeeListFragment fragment) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = fragment.getAbstractAdapter().getCursor();
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            ids.add(cursor.getString(1));
        }
        return ids;
    }

    private static Callable<Boolean> listed(final ChannelsAttendeeListFragment fragment, final String... userIds) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the cursor order and the number of laid-out rows must match, so the click
                // below finds a real child view at position 0.
                return Arrays.asList(userIds).equals(userIds(fragment)) && fragment.getAbsListView().getChildCount() == userIds.length;
            }
        };
    }

    @Test
    public void pickingAnAttendeeOpensTheConversation() throws Exception {
        Activity messages = open(ChannelsRoomListActivity.class, ChannelsRoomListActivity.createIntent(RuntimeEnvironment.getApplication()));
        org.robolectric.Shadows.shadowOf(messages).clickMenuItem(R.id.menu_new_message);
        Activity pick = ChatTestSupport.openNext(messages);
        final ChannelsAttendeeListFragment fragment = picker(pick);
        // by last name: Cleo Booth, Ada Demo (the user), Ben Speaker
        waitFor(listed(fragment, "u3", "u1", "u2"));
        AbsListView list = fragment.getAbsListView();
        // Position 0 is u3, Cleo Booth, in the order waited for above, so the title check below
        // expects her name.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        final Activity conversation = ChatTestSupport.openNext(pick);
        assertEquals("Cleo Booth", ((android.support.v7.app.AppCompatActivity) conversation).getSupportActionBar().getTitle().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return conversation.findViewById(R.id.input_msg_text).isEnabled();
            }
        });
        assertNotNull(ChatTestSupport.groupRoomId("u3"));
    }

    @Test
    public void searchListsTheAttendeesFound() throws Exception {
        Bundle appData = new Bundle();
        appData.putString("URI", UserTable.buildSearchUri(null).toString());
        Intent search = new Intent(RuntimeEnvironment.getApplication(), ChannelsRoomListActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "speak").putExtra(SearchManager.APP_DATA, appData);
        // Of the three attendees, only u2, Ben Speaker, is expected to match the query "speak".
        waitFor(listed(picker(open(ChannelsRoomListActivity.class, search)), "u2"));
    }
}
