/*
 * Opens the details screen of item "105" (Sparkly) as a logged-in user against the stub event
 * store and works its About card. The information button sends a lead, which the test looks for in
 * the store, and a second press removes it. The meeting and booth buttons only start activities,
 * which are checked through the shadow's next started Intent. The second test finishes and reopens
 * the screen to see the sent state come back from the server, and that cancelling from there goes
 * through a dialog.
 */
package me.welretor.meetings;

import static me.welretor.meetings.MeetingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.model.User;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;

/**
 * An exhibitor's details screen and its About card, from the shipped data: its category, information requested and
 * its request canceled, a meeting requested with the booth staff, the booth shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorProfileAboutCardTest {

    /**
     * The store behind the stub server is read here while the server's threads may write to it, so
     * every read locks on it.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = MeetingsTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        MeetingsTestSupport.stopServer();
    }

    /**
     * True while event e1's leads hold an entry with userId u1 and itemId 105, which is the
     * request the card sends.
     */
    private boolean hasInformationRequest() {
        synchronized (sStore) {
            return EventStore.find(EventStore.filter(EventStore.array(sStore.event("e1"), "leads"), "userId", "u1"),
                    "itemId", "105") != null;
        }
    }

    /**
     * Starts item 105's details and waits for the booth button, the sign that the card has loaded.
     */
    private static ItemDetailsFragmentActivity openSparkly() throws Exception {
        final ItemDetailsFragmentActivity activity = TestSupport.start(ItemDetailsFragmentActivity.class,
                ItemDetailsFragmentActivity.createItemDetailsIntent("105", RuntimeEnvironment.getApplication()));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.exhibitor_profile_card_booth_button) != null;
            }
        });
        return activity;
    }

    @Test
    public void exhibitorDetailsCardRequestsAndCancelsInformationRequestsAMeetingAndShowsTheBooth() throws Exception {
        MeetingsTestSupport.logIn();
        final ItemDetailsFragmentActivity activity = openSparkly();
        assertEquals("Sparkly", activity.getSupportActionBar().getTitle().toString());
        // The card's first label shows the exhibitor's category.
        assertEquals("Analytics", ((TextView) ((ViewGroup) activity.findViewById(R.id.exhibitor_profile_card_labels_view))
                .getChildAt(0)).getText().toString());
        final Button information = (Button) activity.findViewById(R.id.exhibitor_profile_card_request_information_button);
        Button meeting = (Button) activity.findViewById(R.id.exhibitor_profile_card_request_meeting_button);
        Button booth = (Button) activity.findViewById(R.id.exhibitor_profile_card_booth_button);
        assertEquals(true, information.isShown());
        assertEquals(true, meeting.isShown());
        assertEquals("Booth B12", booth.getText().toString());

        // The button reads "Request sent" once the request has gone through, so the store is
        // checked only after that.
        information.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return information.getText().toString().equals("Request sent");
            }
        });
        assertEquals(true, hasInformationRequest());
        // A second press on the sent request cancels it; the wait lasts until the lead has left
        // the store.
        information.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hasInformationRequest();
            }
        });

        meeting.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestMeetingActivity.class.getName(), request.getComponent().getClassName());
        // The meeting request carries the booth staff as a list of User in the "staff" extra, with
        // u3 first.
        assertEquals("u3", ((List<User>) request.getSerializableExtra("staff")).get(0).getUserId());

        booth.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map is opened with the item id in the "ARGS" extra.
        assertEquals("105", map.getStringExtra("ARGS"));
    }

    @Test
    public void sentInformationRequestShowsAsSentWhenTheExhibitorIsOpenedAgainUntilCanceled() throws Exception {
        MeetingsTestSupport.logIn();
        ItemDetailsFragmentActivity activity = openSparkly();
        final Button information = (Button) activity.findViewById(R.id.exhibitor_profile_card_request_information_button);
        information.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return information.getText().toString().equals("Request sent");
            }
        });
        // The screen is finished, so the reopened card learns of the request only through a fresh
        // load.
        activity.finish();

        Button reopened = (Button) openSparkly().findViewById(R.id.exhibitor_profile_card_request_information_button);
        assertEquals("Request sent", reopened.getText().toString());
        // The sent button is not clickable, yet performClick still runs its click listener, and a
        // dialog is then shown.
        assertEquals(false, reopened.isClickable());
        reopened.performClick();
        // The test waits for the latest dialog to close, then opens the item a third time to see
        // the button back at "Request info".
        final Dialog cancelling = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cancelling.isShowing();
            }
        });
        assertEquals("Request info", ((Button) openSparkly()
                .findViewById(R.id.exhibitor_profile_card_request_information_button)).getText().toString());
    }
}
