package me.welretor.meetings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.stubserver.EventStore;

/**
 * The stub server of the meeting tests, its meetings, the log-in and the waits.
 */
final class MeetingsTestSupport {

    private MeetingsTestSupport() {
    }

    static EventStore startServer() throws Exception {
        return TestSupport.startServer();
    }

    static void stopServer() {
        TestSupport.stopServer();
    }

    /** The meetings of event "e1"; each test starts with none. */
    static JsonArray meetings(EventStore store) {
        return EventStore.array(store.event("e1"), "meetings");
    }

    static void clearMeetings(EventStore store) {
        // Replaces the array rather than emptying it, under the store's lock, the same lock the
        // tests take before reading the store.
        synchronized (store) {
            store.event("e1").add("meetings", new JsonArray());
        }
    }

    /** Adds a meeting of event "e1" (statusID 0 active, 1 canceled) with one invitee and its invite status. */
    static JsonObject addMeeting(EventStore store, String id, String requesterId, String inviteeId, int inviteStatus,
                                 int statusId, String start, String end) {
        // Both ids must be users the store knows; their names and company are copied into the
        // meeting, so later edits to the users do not reach it.
        JsonObject requester = store.user(requesterId);
        JsonObject invitee = store.user(inviteeId);
        JsonArray members = new JsonArray();
        members.add(EventStore.obj("memberID", inviteeId, "firstName", EventStore.string(invitee, "firstName"),
                "lastName", EventStore.string(invitee, "lastName"), "company", EventStore.string(invitee, "company"),
                "inviteStatusID", inviteStatus));
        JsonObject meeting = EventStore.obj("meetingID", id, "statusID", statusId, "description", "Talk about " + id,
                "location", "Booth B12", "requesterID", requesterId,
                "requesterFirstName", EventStore.string(requester, "firstName"),
                "requesterLastName", EventStore.string(requester, "lastName"),
                "requesterCompany", EventStore.string(requester, "company"),
                "time", EventStore.obj("startTime", start, "endTime", end), "members", members);
        // The meeting is added under the store's lock, like every other change the tests make to
        // the store.
        synchronized (store) {
            meetings(store).add(meeting);
        }
        return meeting;
    }

    /** Logs in as Ada (u1) through the launcher and waits until it has opened the main screen. */
    static void logIn() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(condition);
    }

    /** Clicks a ColoredButton: its inner button holds the click listener. */
    static void clickColoredButton(View coloredButton) {
        ((ViewGroup) coloredButton).getChildAt(0).performClick();
    }

    /** The texts of the given text view in the rows that a recycler view shows (after a layout pass). */
    static List<String> rowTexts(RecyclerView list, int textId) {
        // A RecyclerView has no child rows until it is measured and laid out: 1080 px wide
        // exactly, at most 1920 px high. Only rows that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            // Rows without the view, or where it is not a TextView, add nothing, so the list can
            // be shorter than the rows shown.
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }
}
