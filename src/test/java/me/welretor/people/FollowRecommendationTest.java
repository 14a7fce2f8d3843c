/*
 * Checks the follow recommendations against the stub server. Three extra attendees are added once
 * per class, and each test then calls followBen, which logs in as Ada, waits for the six attendees
 * and taps Ben's follow button. The first test expects a dialog listing Dana, Eve and Finn and
 * follows one of them from it. The second test lets Ada follow Dana beforehand and expects no
 * dialog. forgetFollows runs after each test and removes the follows on the server, so the counts
 * in one test do not depend on which test ran before it.
 */
package me.welretor.people;

import static me.welretor.TestSupport.idleFor;
import static me.welretor.people.PeopleTestSupport.logIn;
import static me.welretor.people.PeopleTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.User;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.phone.UsersFragmentActivity;

/**
 * Follow recommendations: following an attendee from the attendee list asks the server whom to follow next, and a
 * dialog lists them when there are enough people the user does not follow yet.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowRecommendationTest {

    /**
     * Started once for the class and shared by every test. Tests change its in-memory data
     * directly, and later requests from the app see those changes.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        // The store starts with three attendees, which is why logIn in followBen waits for 3 + 3 =
        // 6.
        sStore = PeopleTestSupport.startServer();
        // Ben (u2) is in the "Data" group with Ada (u1) and these three
        PeopleTestSupport.addAttendee(sStore, "u4", "Dana", "Draw", "11");
        PeopleTestSupport.addAttendee(sStore, "u5", "Eve", "Early", "11");
        PeopleTestSupport.addAttendee(sStore, "u6", "Finn", "Fox", "11");
    }

    @AfterClass
    public static void stopServer() {
        PeopleTestSupport.stopServer();
    }

    @After
    public void forgetFollows() {
        // This drops the whole "follows" array of e1 rather than single entries. The second test
        // adds a follow, and the first counts the follows on the server, so neither could rely on
        // its numbers without this reset.
        sStore.event("e1").remove("follows");
    }

    /** Opens the attendees and taps the follow button of Ben Speaker (u2, the last by name). */
    private static UsersFragmentActivity followBen() throws Exception {
        // Waits until the local database holds all six attendees of e1, so the list below can fill
        // completely.
        logIn("demo@welretor.me", "demo", 6);
        UsersFragmentActivity activity = Robolectric.buildActivity(UsersFragmentActivity.class).setup().get();
        // The cast assumes the main fragment is the attendee list. The people-matching setting is
        // not enabled here, so no interest picker is expected to come first.
        final CUsersListFragment fragment = (CUsersListFragment) activity.getMainFragment();
        // The adapter's cursor fills asynchronously. Reading positions before it holds all six
        // rows could miss Ben.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PeopleTestSupport.userIds(fragment.getAbstractAdapter().getCursor()).size() == 6;
            }
        });
        // userIds reads the cursor in its own order, so this index is also Ben's row position in
        // the list adapter.
        int ben = PeopleTestSupport.userIds(fragment.getAbstractAdapter().getCursor()).indexOf("u2");
        ListView list = (ListView) fragment.getAbsListView();
        // Builds Ben's row straight from the adapter, without relying on the ListView having laid
        // that row out. This way the button can be clicked even if the row is off screen.
        View benRow = list.getAdapter().getView(ben, null, list);
        benRow.findViewById(R.id.user_list_item_follow_button).performClick();
        // Returns only after the follow reached the user context cache, so callers can rely on Ben
        // being followed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserContextCacheImpl.getInstance().isFollowing("u2");
            }
        });
        return activity;
    }

    @Test
    public void followingSomeoneListsThePeopleToFollowNext() throws Exception {
        followBen();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog is null until some dialog has been created, hence the null check
                // before isShowing.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter people = ((ListView) dialog.findViewById(R.id.reco_listview)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < people.getCount(); i++) {
            ids.add(((User) people.getItem(i)).getUserId());
        }
        // Ben's group gives Dana, Eve and Finn as unfollowed members. Ada, who is also in it, is
        // not recommended, so the count is three.
        assertEquals(3, ids.size());
        assertTrue(ids.contains("u4") && ids.contains("u5") && ids.contains("u6"));

        // following one from the dialog
        people.getView(0, null, (ListView) dialog.findViewById(R.id.reco_listview))
                .findViewById(R.id.follow_reco_button).performClick();
        // The first adapter entry, whichever of the three it is. The assertions do not depend on
        // the order.
        final String followed = ids.get(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserContextCacheImpl.getInstance().isFollowing(followed);
            }
        });
        // Ben from followBen plus the person followed from the dialog makes two follows on the
        // server.
        assertEquals(2, sStore.event("e1").getAsJsonArray("follows").size());
    }

    @Test
    public void noDialogWhenFewerThanThreeUnfollowedPeopleAreRecommended() throws Exception {
        // Ada follows Dana already: of Ben's group, only Eve and Finn are left to recommend (Ada herself is not)
        EventStore.array(sStore.event("e1"), "follows").add(EventStore.obj("userId", "u1", "followedUserId", "u4"));
        // Only Eve and Finn remain to recommend, two people, below the three the dialog needs.
        followBen();
        // No event marks a dialog that never appears, so the looper simply runs for a fixed time
        // before checking.
        idleFor(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes both when no dialog was ever created and when one exists but is not showing.
        assertTrue(dialog == null || !dialog.isShowing());
    }
}
