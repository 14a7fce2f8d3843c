/*
 * Runs MeetingActivity against five meetings that are put in the stub store before each test, and
 * checks its two lists. The scheduledMeetings rows carry a title and a status, and pendingInvites
 * lists the invites still waiting for the user's answer. Answers given from pending rows, or from
 * the details fragment opened from a row, are read back as the store's invite status, and both
 * lists are expected to follow. The scheduled adapter counts one item more than the rows with a
 * title, and child 0 has none, so child n is the n-th meeting.
 */
package me.welretor.meetings;

import static me.welretor.meetings.MeetingsTestSupport.addMeeting;
import static me.welretor.meetings.MeetingsTestSupport.meetings;
import static me.welretor.meetings.MeetingsTestSupport.rowTexts;
import static me.welretor.meetings.MeetingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.meetings.MeetingActivity;
import me.welretor.ui.meetings.MeetingDetailsFragment;

/**
 * The meetings list (MeetingActivity): which meetings it shows and in what order, the pending invites, and how
 * answers given from its rows or from a meeting opened from it change it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingListTest {

    /**
     * Shared with the server's threads, so reads and changes lock on it.
     */
    private static EventStore sStore;
    /**
     * Rebuilt in setUp, and again by tests that change the store first.
     */
    private MeetingActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = MeetingsTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        MeetingsTestSupport.clearMeetings(sStore);
        // Ada (u1) invited by Cleo (u3) later; Ada's invite accepted by Ben (u2) earlier; one declined, one canceled
        addMeeting(sStore, "m1", "u3", "u1", 0, 0, "2027-06-02T10:00:00Z", "2027-06-02T10:30:00Z");
        addMeeting(sStore, "m2", "u1", "u2", 1, 0, "2027-06-02T09:00:00Z", "2027-06-02T09:30:00Z");
        addMeeting(sStore, "m3", "u2", "u1", 2, 0, "2027-06-02T11:00:00Z", "2027-06-02T11:30:00Z");
        addMeeting(sStore, "m4", "u1", "u3", 1, 1, "2027-06-02T12:00:00Z", "2027-06-02T12:30:00Z");
        // m5 is a second unanswered invite to u1, from u2, and the earliest meeting of all.
        addMeeting(sStore, "m5", "u2", "u1", 0, 0, "2027-06-02T08:00:00Z", "2027-06-02T08:30:00Z");
        MeetingsTestSupport.logIn();
        // The activity is built only after the store is filled, so its first load sees all five
        // meetings.
        mActivity = Robolectric.buildActivity(MeetingActivity.class).setup().get();
    }

    @AfterClass
    public static void stopServer() {
        MeetingsTestSupport.stopServer();
    }

    private RecyclerView list(int id) {
        return (RecyclerView) mActivity.findViewById(id);
    }

    /**
     * The list, its adapter and the item count are checked in that order, since the view or the
     * adapter may not exist yet when polling starts.
     */
    private void waitForRows(final int id, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(id) != null && list(id).getAdapter() != null && list(id).getAdapter().getItemCount() == count;
            }
        });
    }

    /**
     * The first member's invite status: 1 after accepting, 2 after declining and 3 after
     * cancelling in these tests.
     */
    private int inviteStatus(String meetingId) {
        synchronized (sStore) {
            return EventStore.find(meetings(sStore), "meetingID", meetingId).getAsJsonArray("members")
                    .get(0).getAsJsonObject().get("inviteStatusID").getAsInt();
        }
    }

    @Test
    public void listsActiveMeetingsByStartTimeWithPendingInvitesAndOpensOne() throws Exception {
        // Four items: m5 at 08:00, m2 at 09:00 and m1 at 10:00 carry titles in start-time order,
        // while declined m3 and canceled m4 are left out.
        waitForRows(R.id.scheduledMeetings, 4);
        assertEquals(Arrays.asList("Ben Speaker from Data Corp", "Ben Speaker from Data Corp", "Cleo Booth from Sparkly"),
                rowTexts(list(R.id.scheduledMeetings), R.id.meeting_title));
        assertEquals(Arrays.asList("Waiting for your answer", "Confirmed", "Waiting for your answer"),
                rowTexts(list(R.id.scheduledMeetings), R.id.meeting_status));
        // Pending invites keep the same order: m5 from Ben, then m1 from Cleo.
        assertEquals(Arrays.asList("Ben Speaker", "Cleo Booth"), rowTexts(list(R.id.pendingInvites), R.id.pending_invite_name));

        // Child 3 is m1, the last titled row, and tapping it opens the details fragment in
        // root_container.
        list(R.id.scheduledMeetings).getChildAt(3).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof MeetingDetailsFragment;
            }
        });
        Fragment details = mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container);
        assertEquals("Cleo Booth", ((TextView) details.getView().findViewById(R.id.meeting_person_name)).getText().toString());
    }

    @Test
    public void answersFromPendingRowsUpdateTheServerAndBothLists() throws Exception {
        waitForRows(R.id.pendingInvites, 2);
        rowTexts(list(R.id.pendingInvites), R.id.pending_invite_name);
        // Declining Ben's m5 takes it off the pending list and sets its invite status to 2; the
        // remaining row is then Cleo's m1.
        list(R.id.pendingInvites).getChildAt(0).findViewById(R.id.pending_invite_decline).performClick();
        waitForRows(R.id.pendingInvites, 1);
        assertEquals(2, inviteStatus("m5"));
        list(R.id.pendingInvites).getChildAt(0).findViewById(R.id.pending_invite_accept).performClick();
        waitForRows(R.id.pendingInvites, 0);
        assertEquals(1, inviteStatus("m1"));
        // m5 stays scheduled, now marked Declined, and m1 joins m2 as Confirmed.
        assertEquals(Arrays.asList("Declined", "Confirmed", "Confirmed"),
                rowTexts(list(R.id.scheduledMeetings), R.id.meeting_status));
    }

    /** Taps the listed meeting and waits for its details. */
    private void openRow(int position) throws Exception {
        // The cancel button appears only with the details, so its presence shows the details are
        // up.
        list(R.id.scheduledMeetings).getChildAt(position).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.meeting_cancel_button) != null;
            }
        });
    }

    @Test
    public void cancelingAMeetingOpenedFromTheListReturnsToTheListWithoutIt() throws Exception {
        waitForRows(R.id.scheduledMeetings, 4);
        rowTexts(list(R.id.scheduledMeetings), R.id.meeting_title);
        // Child 2 is m2, the confirmed meeting that u1 asked of Ben, and its cancel button is
        // visible.
        openRow(2);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.meeting_cancel_button).getVisibility());
        clickColoredButton(R.id.meeting_cancel_button);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.meeting_reason_text) != null;
            }
        });
        ((TextView) mActivity.findViewById(R.id.meeting_reason_text)).setText("Sorry, a conflict");
        clickColoredButton(R.id.meeting_reason_button);
        // Once the reason is sent, m2 leaves the list, its invite status turns to 3 and the
        // details fragment is popped, leaving the back stack empty.
        waitForRows(R.id.scheduledMeetings, 3);
        assertEquals(3, inviteStatus("m2"));
        assertEquals(Arrays.asList("Ben Speaker from Data Corp", "Cleo Booth from Sparkly"),
                rowTexts(list(R.id.scheduledMeetings), R.id.meeting_title));
        assertTrue(mActivity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void meetingsWithoutInviteeOrTimeAreListedAndOpen() throws Exception {
        synchronized (sStore) {
            // Ada's meeting that nobody is invited to any more, and Ben's invite without a time
            addMeeting(sStore, "m6", "u1", "u2", 0, 0, "2027-06-02T13:00:00Z", "2027-06-02T13:30:00Z")
                    .add("members", new JsonArray());
            addMeeting(sStore, "m7", "u2", "u1", 0, 0, "2027-06-02T14:00:00Z", "2027-06-02T14:30:00Z").remove("time");
        }
        // A new activity is built so that its load sees m6 and m7.
        mActivity = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        waitForRows(R.id.scheduledMeetings, 6);
        // m6, which has no members, is listed with an empty title after m1; m7, which has no time,
        // comes last and also joins the pending invites.
        assertEquals(Arrays.asList("Ben Speaker from Data Corp", "Ben Speaker from Data Corp", "Cleo Booth from Sparkly", "",
                "Ben Speaker from Data Corp"), rowTexts(list(R.id.scheduledMeetings), R.id.meeting_title));
        assertEquals(Arrays.asList("Ben Speaker", "Cleo Booth", "Ben Speaker"),
                rowTexts(list(R.id.pendingInvites), R.id.pending_invite_name));

        // Child 4 is m6, which still opens with a cancel button.
        openRow(4);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.meeting_cancel_button).getVisibility());
    }

    @Test
    public void emptyListShowsItsEmptyViewAgainAfterAScreenOverIt() throws Exception {
        // With no meetings, the empty view shows once loading is done.
        MeetingsTestSupport.clearMeetings(sStore);
        mActivity = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
            }
        });
        // A blank fragment is pushed over the list and popped at once; on return the progress bar
        // must stay hidden and the empty view must be visible again.
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, new Fragment())
                .addToBackStack(null).commit();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(View.GONE, mActivity.findViewById(R.id.base_list_progress).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * Finds the button by id in the activity, where the details fragment is shown.
     */
    private void clickColoredButton(int id) {
        MeetingsTestSupport.clickColoredButton(mActivity.findViewById(id));
    }
}
