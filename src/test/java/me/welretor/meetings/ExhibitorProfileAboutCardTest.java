package me.welretor.meetings;

import static me.welretor.meetings.MeetingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.model.User;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsViewModel;
import me.welretor.ui.exhibitor.details.ExhibitorProfileAboutCard;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;

/**
 * The exhibitor's About card: information requested and its request canceled, a meeting requested with the booth
 * staff, the booth shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorProfileAboutCardTest {

    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = MeetingsTestSupport.startServer();
        MeetingsTestSupport.setSetting(sStore, "EXHIBITOR_REQUEST_INFORMATION_ENABLED", "true");
        MeetingsTestSupport.setSetting(sStore, "MEETING_AVAILABILITY_ENABLED", "exhibitors");
    }

    @AfterClass
    public static void stopServer() {
        MeetingsTestSupport.stopServer();
    }

    private boolean hasInformationRequest() {
        synchronized (sStore) {
            return EventStore.find(EventStore.filter(EventStore.array(sStore.event("e1"), "leads"), "userId", "u1"),
                    "itemId", "i5") != null;
        }
    }

    @Test
    public void cardRequestsAndCancelsInformationRequestsAMeetingAndShowsTheBooth() throws Exception {
        MeetingsTestSupport.logIn();
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        ExhibitorProfileAboutCard card = new ExhibitorProfileAboutCard(activity);
        ((ViewGroup) activity.findViewById(R.id.root_container)).addView(card);
        ExhibitorDetailsViewModel data = new ExhibitorDetailsViewModel();
        data.itemId = "i5";
        data.name = "Sparkly";
        data.boothIdentifier = "B12";
        data.boothStaff = Collections.singletonList(User.createUserForCircularPersonView("u3", "Cleo", "Booth", null, null));
        data.canRequestInformation = true;
        card.setData(data);

        final Button information = (Button) card.findViewById(R.id.exhibitor_profile_card_request_information_button);
        Button meeting = (Button) card.findViewById(R.id.exhibitor_profile_card_request_meeting_button);
        Button booth = (Button) card.findViewById(R.id.exhibitor_profile_card_booth_button);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, information.getVisibility());
        assertEquals(View.VISIBLE, meeting.getVisibility());
        assertEquals("Booth B12", booth.getText().toString());

        information.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return information.getText().toString().equals("Request sent");
            }
        });
        assertEquals(true, hasInformationRequest());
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
        assertEquals("u3", ((List<User>) request.getSerializableExtra("staff")).get(0).getUserId());

        booth.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("i5", map.getStringExtra("ARGS"));
    }
}
