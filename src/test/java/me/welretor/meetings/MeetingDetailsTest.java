/*
 * Runs MeetingDetailsFragmentActivity against the stub server; each test begins with the single
 * meeting m1, which u3 asked of u1, the logged-in user. It covers the two ways in: by id, where
 * the screen fetches the meeting and keeps it in the local meeting table, and with a Meeting
 * object built in the test. Answers go through coloured buttons and, for cancel and decline, a
 * reason form. Their effect is read back from the store as the first member's invite status, the
 * meeting's status and the stored reason. The last test checks that a fetch which finishes while
 * the screen is gone or stopped is still shown when the screen comes back.
 */
package me.welretor.meetings;

import static me.welretor.meetings.MeetingsTestSupport.addMeeting;
import static me.welretor.meetings.MeetingsTestSupport.clickColoredButton;
import static me.welretor.meetings.MeetingsTestSupport.meetings;
import static me.welretor.meetings.MeetingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.db.dao.DataBaseHelper;
import me.welretor.model.Meeting;
import me.welretor.model.User;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;

/**
 * One meeting (MeetingDetailsFragmentActivity), opened from its id (a push) or from a meeting at hand (the agenda):
 * accepting, canceling and declining it with a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailsTest {

    /**
     * Shared with the stub server's threads, so reads lock on it.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = MeetingsTestSupport.startServer();
    }

    /**
     * Clearing before adding leaves m1 as the only meeting, unanswered, whatever an earlier test
     * did to it.
     */
    @Before
    public void setUp() throws Exception {
        MeetingsTestSupport.clearMeetings(sStore);
        addMeeting(sStore, "m1", "u3", "u1", 0, 0, "2027-06-02T10:00:00Z", "2027-06-02T10:30:00Z");
        MeetingsTestSupport.logIn();
    }

    @AfterClass
    public static void stopServer() {
        MeetingsTestSupport.stopServer();
    }

    private JsonObject meeting(String id) {
        synchronized (sStore) {
            return EventStore.find(meetings(sStore), "meetingID", id);
        }
    }

    /**
     * Returns the first member's inviteStatusID; the tests expect 1 after accepting and 2 after
     * declining.
     */
    private int inviteStatus(String id) {
        synchronized (sStore) {
            return meeting(id).getAsJsonArray("members").get(0).getAsJsonObject().get("inviteStatusID").getAsInt();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForView(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id) != null;
            }
        });
    }

    /**
     * True only when a row for the id exists and its meeting_data contains "Cleo", the requestor's
     * first name.
     */
    private static boolean storedMeeting(String id) {
        Cursor cursor = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT meeting_data FROM meeting WHERE meeting_id = ?", new String[]{id});
        try {
            return cursor.moveToFirst() && cursor.getString(0).contains("Cleo");
        } finally {
            cursor.close();
        }
    }

    @Test
    public void meetingFromItsIdIsFetchedStoredAcceptedAndCanceled() throws Exception {
        final Activity activity = Robolectric.buildActivity(MeetingDetailsFragmentActivity.class,
                MeetingDetailsFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "m1", true)).setup().get();
        waitForView(activity, R.id.meeting_status);
        assertEquals("Cleo Booth", text(activity, R.id.meeting_person_name));
        assertEquals("Status: Waiting for your answer", text(activity, R.id.meeting_status));
        // While the invite is unanswered the cancel button is hidden; it shows once the meeting is
        // confirmed.
        assertEquals(View.GONE, activity.findViewById(R.id.meeting_cancel_button).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedMeeting("m1");
            }
        });

        clickColoredButton(activity.findViewById(R.id.meeting_accept_button));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.meeting_status).equals("Status: Confirmed");
            }
        });
        assertEquals(1, inviteStatus("m1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meeting_cancel_button).getVisibility());

        // Cancelling first opens the reason form, and the activity finishes only after the reason
        // is sent.
        clickColoredButton(activity.findViewById(R.id.meeting_cancel_button));
        waitForView(activity, R.id.meeting_reason_text);
        ((TextView) activity.findViewById(R.id.meeting_reason_text)).setText("Plans changed");
        clickColoredButton(activity.findViewById(R.id.meeting_reason_button));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // After the cancel, the meeting's own statusID is 1 and the reason is kept as
        // cancelReason.
        assertEquals(1, meeting("m1").get("statusID").getAsInt());
        assertEquals("Plans changed", meeting("m1").get("cancelReason").getAsString());
    }

    @Test
    public void meetingFromTheAgendaIsDeclinedWithAReasonAfterBackFromTheReason() throws Exception {
        Meeting meeting = new Meeting();
        meeting.setMeetingID("m1");
        meeting.setMeetingRequestor(User.createUserForCircularPersonView("u3", "Cleo", "Booth", null, null));
        meeting.setMeetingRequestee(User.createUserForCircularPersonView("u1", "Ada", "Demo", null, null));
        // Start and end are epoch milliseconds 1,800,000 apart, which makes a 30-minute meeting.
        meeting.setTime(new Date(1812016800000L));
        meeting.setEndTime(new Date(1812018600000L));
        final Activity activity = Robolectric.buildActivity(MeetingDetailsFragmentActivity.class,
                MeetingDetailsFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), meeting, true)).setup().get();
        waitForView(activity, R.id.meeting_decline_button);

        clickColoredButton(activity.findViewById(R.id.meeting_decline_button));
        waitForView(activity, R.id.meeting_reason_text);
        // Back from the reason form returns to the meeting and its decline button without
        // finishing the activity.
        activity.onBackPressed();
        waitForView(activity, R.id.meeting_decline_button);
        assertEquals(false, activity.isFinishing());

        clickColoredButton(activity.findViewById(R.id.meeting_decline_button));
        waitForView(activity, R.id.meeting_reason_text);
        ((TextView) activity.findViewById(R.id.meeting_reason_text)).setText("Out of town");
        clickColoredButton(activity.findViewById(R.id.meeting_reason_button));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // A decline sets the first member's invite status to 2 and stores the reason on that
        // member as declineReason.
        assertEquals(2, inviteStatus("m1"));
        synchronized (sStore) {
            assertEquals("Out of town", EventStore.string(meeting("m1").getAsJsonArray("members").get(0).getAsJsonObject(),
                    "declineReason"));
        }
    }

    @Test
    public void meetingFetchedAfterTheScreenWasLeftOrWhileItIsInTheBackgroundShowsWhenItReturns() throws Exception {
        // The same Intent is built into two activities, one after the other.
        Intent intent = MeetingDetailsFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "m1", true);
        // The first screen is taken all the way to destroy at once, so its fetch ends with no
        // screen; the wait shows the meeting is still stored.
        Robolectric.buildActivity(MeetingDetailsFragmentActivity.class, intent).create().start().resume().pause().stop()
                .destroy();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedMeeting("m1");
            }
        });
        // Emptying the table means the next wait sees only what the second screen fetches.
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("meeting", null, null);

        ActivityController<MeetingDetailsFragmentActivity> controller = Robolectric.buildActivity(
                MeetingDetailsFragmentActivity.class, intent);
        // Saving state and stopping leaves the activity in the background while its fetch
        // finishes.
        controller.create().start().resume().pause().saveInstanceState(new Bundle()).stop();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storedMeeting("m1");
            }
        });
        // On return the screen must show the meeting that was fetched while it was stopped.
        controller.restart().resume();
        waitForView(controller.get(), R.id.meeting_person_name);
        assertEquals("Cleo Booth", text(controller.get(), R.id.meeting_person_name));
    }
}
