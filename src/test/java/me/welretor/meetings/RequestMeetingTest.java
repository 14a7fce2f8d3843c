/*
 * Drives RequestMeetingActivity under Robolectric against the stub server's EventStore, opened
 * from an exhibitor profile for booth staff member "u3". The server starts once for the class.
 * Before every test, the meetings of event "e1" are emptied and the user logs in, so each meeting
 * count a test checks covers only what that test created. The helpers chain in a fixed order:
 * firstTime waits for the list of free times, pickFirstTime taps its first entry and waits for
 * meeting_button, and sendFirstTime then clicks that button. The tests then read the store under
 * its own lock to see what the screen sent.
 */
package me.welretor.meetings;

import static me.welretor.meetings.MeetingsTestSupport.addMeeting;
import static me.welretor.meetings.MeetingsTestSupport.clickColoredButton;
import static me.welretor.meetings.MeetingsTestSupport.meetings;
import static me.welretor.meetings.MeetingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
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

import java.util.Collections;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.model.Meeting;
import me.welretor.model.User;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.requestmeeting.RequestMeetingConfirmationFragment;

/**
 * Requesting a meeting with an exhibitor's booth staff (RequestMeetingActivity): a free time, the invite, the
 * refusal of a time taken meanwhile, and the invite sent again after a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestMeetingTest {

    /**
     * Shared by all tests in the class. Every read and write of it here is wrapped in synchronized
     * (sStore), the same lock that MeetingsTestSupport takes when it changes the meetings.
     */
    private static EventStore sStore;
    private ActivityController<RequestMeetingActivity> mController;
    private Activity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = MeetingsTestSupport.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // Clearing comes first, so that size() == 1 in the first test and == 2 in the last count
        // only meetings made by that test.
        MeetingsTestSupport.clearMeetings(sStore);
        MeetingsTestSupport.logIn();
        User cleo = User.createUserForCircularPersonView("u3", "Cleo", "Booth", null, null);
        // The intent names exhibitor item "105", booth "B12" and one staff member, u3. setup()
        // takes the activity through create, start and resume before any test step runs.
        mController = Robolectric.buildActivity(RequestMeetingActivity.class,
                RequestMeetingActivity.createRequestMeetingActivityIntent(RuntimeEnvironment.getApplication(), null, "105",
                        "B12", Collections.singletonList(cleo), "Sparkly",
                        RequestMeetingActivity.CALLING_ACTIVITY.EXHIBITOR_PROFILE)).setup();
        mActivity = mController.get();
    }

    @AfterClass
    public static void stopServer() {
        MeetingsTestSupport.stopServer();
    }

    private ListView times() {
        return (ListView) mActivity.findViewById(R.id.request_meeting_times);
    }

    /**
     * Waits until the list view exists and its adapter holds at least one time, then returns entry
     * 0. The cast assumes the adapter's items are Strings.
     */
    private String firstTime() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return times() != null && times().getAdapter().getCount() > 0;
            }
        });
        return (String) times().getAdapter().getItem(0);
    }

    private void pickFirstTime() throws Exception {
        firstTime();
        // Sends a tap on row 0 to the list's item-click listener with no row view. meeting_button
        // only appears on the step after a time is chosen, so the wait below confirms the step
        // changed.
        times().performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.meeting_button) != null;
            }
        });
    }

    private void sendFirstTime() throws Exception {
        pickFirstTime();
        mActivity.findViewById(R.id.meeting_button).performClick();
    }

    @Test
    public void freeTimeIsRequestedWithTheStaffMember() throws Exception {
        ((TextView) mActivity.findViewById(R.id.request_meeting_message)).setText("A demo, please");
        // A visible cancel_meeting button is the sign that the server accepted the request.
        sendFirstTime();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.cancel_meeting).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Cancel pending meeting", ((TextView) mActivity.findViewById(R.id.cancel_meeting)).getText().toString());
        synchronized (sStore) {
            assertEquals(1, meetings(sStore).size());
            JsonObject meeting = meetings(sStore).get(0).getAsJsonObject();
            assertEquals("u1", EventStore.string(meeting, "requesterID"));
            assertEquals("u3", EventStore.string(meeting.getAsJsonArray("members").get(0).getAsJsonObject(), "memberID"));
            // With the store empty, the first offered slot is expected to start at 07:00Z. The
            // last test relies on this when it books that same slot.
            assertEquals("2027-06-02T07:00:00Z", EventStore.string(meeting.getAsJsonObject("time"), "startTime"));
            assertEquals("A demo, please", EventStore.string(meeting, "description"));
            assertEquals("Booth B12", EventStore.string(meeting, "location"));
            // exhibitorItemID must be the "105" passed in the intent, and location comes from
            // booth "B12".
            assertEquals("105", EventStore.string(meeting, "exhibitorItemID"));
        }
    }

    @Test
    public void requestSentAgainAfterAFailureIsNotSentOnceMoreWhenTheScreenResumes() throws Exception {
        pickFirstTime();
        // the confirmation that the error screen's "Try again" opens
        FragmentManager fragments = mController.get().getSupportFragmentManager();
        // Reads the Meeting that the fragment shown after pickFirstTime keeps under "REQUEST". The
        // confirmation built from it therefore sends exactly that request, as a retry would.
        Meeting request = (Meeting) fragments.findFragmentById(R.id.root_container).getArguments().getSerializable("REQUEST");
        fragments.beginTransaction().replace(R.id.root_container,
                RequestMeetingConfirmationFragment.createInstance(request, true)).commit();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.cancel_meeting).getVisibility() == View.VISIBLE;
            }
        });
        // Pausing and resuming runs onResume again. A progress view still GONE afterwards shows
        // that no second send began.
        mController.pause().resume();
        assertEquals(View.GONE, mActivity.findViewById(R.id.base_list_progress).getVisibility());
    }

    @Test
    public void timeTakenMeanwhileIsRefusedAndAnotherTimeCanBePicked() throws Exception {
        // Remember the first offered time. Then, as requester u2, book u3 on the server from
        // 07:00Z to 07:30Z (statusID 0, active) so that the send below collides with it.
        String taken = firstTime();
        synchronized (sStore) {
            addMeeting(sStore, "m9", "u2", "u3", 1, 0, "2027-06-02T07:00:00Z", "2027-06-02T07:30:00Z");
        }
        sendFirstTime();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.request_error_title) != null;
            }
        });
        // The refusal is shown as an error screen rather than as a sent invite.
        assertEquals("Time no longer free", ((TextView) mActivity.findViewById(R.id.request_error_title)).getText().toString());
        synchronized (sStore) {
            // Still one meeting, m9: the refused request added nothing to the store.
            assertEquals(1, meetings(sStore).size());
        }

        // The error button is a ColoredButton, so the click goes to its inner button. It leads
        // back to a list whose first time must now differ from the booked one.
        clickColoredButton(mActivity.findViewById(R.id.request_error_button));
        assertNotEquals(taken, firstTime());
        sendFirstTime();
        // The second send succeeds once the store holds two meetings: m9 and the new request.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (sStore) {
                    return meetings(sStore).size() == 2;
                }
            }
        });
    }
}
