/*
 * Exercises the interest picker that UsersFragmentActivity shows before the attendee list once
 * ENABLE_PEOPLE_MATCHING is on for e1. Its list has a header row at position 0 and the three
 * interests at positions 1 to 3; taps go through performItemClick, and each row's checkbox and the
 * continue button's visibility are checked. The first test picks two interests and expects them
 * saved in StateManager and on the server before the attendee list opens. The other two tests
 * store kept groups in StateManager first, place the fragment by hand, and check which rows come
 * up checked and that an untick survives a rebind.
 */
package me.welretor.people;

import static me.welretor.people.PeopleTestSupport.logIn;
import static me.welretor.people.PeopleTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.phone.UsersFragmentActivity;

/**
 * Pick networking interests (PeopleMatchingFragment, shown before the attendees until the user picked them).
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleMatchingTest {

    /**
     * Started once and shared by the three tests.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = PeopleTestSupport.startServer();
        // Added to e1's settings before any log-in, so the setting is already on the server when
        // the app logs in and syncs.
        PeopleTestSupport.setSetting(sStore, "ENABLE_PEOPLE_MATCHING", "true");
    }

    @AfterClass
    public static void stopServer() {
        PeopleTestSupport.stopServer();
    }

    /** Waits for the interests Data, Design and Mobile (rows 1 to 3, after the header). */
    private static ListView waitForInterests(final PeopleMatchingFragment fragment) throws Exception {
        final ListView list = (ListView) fragment.getAbsListView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four children means the header plus three interest rows. All rows are on screen,
                // so each child index equals its adapter position, which tap and isChecked rely
                // on.
                return list.getChildCount() == 4;
            }
        });
        return list;
    }

    private static void tap(ListView list, int position) {
        // Uses the same index as child index and as adapter position. This holds because the list
        // starts at position 0 and does not scroll.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static boolean isChecked(ListView list, int position) {
        // Reads the checkbox of the row view currently shown at that child index.
        return ((CheckBox) list.getChildAt(position).findViewById(R.id.people_matching_checkBox)).isChecked();
    }

    @Test
    public void pickingTheConfiguredNumberOfInterestsSavesThemAndOpensTheAttendees() throws Exception {
        // Three attendees are in e1 on this server, so the log-in waits for three rows.
        logIn("demo@welretor.me", "demo", 3);
        final UsersFragmentActivity activity = Robolectric.buildActivity(UsersFragmentActivity.class).setup().get();
        ListView list = waitForInterests((PeopleMatchingFragment) activity.getMainFragment());
        View continueButton = activity.findViewById(R.id.people_matching_continue_button);

        // After one pick the continue button is GONE.
        tap(list, 1);
        assertEquals(View.GONE, continueButton.getVisibility());
        // After the second pick the continue button becomes VISIBLE.
        tap(list, 3);
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        // A third pick is refused and its row stays unchecked, so two is the most that can be
        // chosen here.
        tap(list, 2);
        assertFalse("no more than 2 interests", isChecked(list, 2));

        ((ViewGroup) continueButton).getChildAt(0).performClick();
        // Continuing replaces the picker with the attendee list. Waiting for that makes sure the
        // save has run before the checks below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getMainFragment() instanceof CUsersListFragment;
            }
        });
        assertTrue(StateManager.hasUserSelectedGroup(activity));
        // Rows 1 and 3 give groups 11 and 12. Together with the other two tests this fixes row 1
        // as 11, row 2 as 13 and row 3 as 12.
        assertEquals(new HashSet<>(Arrays.asList("11", "12")), new HashSet<>(StateManager.getUserSelectedGroups(activity)));
        // The server's record of Ada (u1) holds exactly the two picked groups.
        JsonArray saved = sStore.user("u1").getAsJsonArray("userGroups");
        assertEquals(2, saved.size());
        assertTrue(saved.contains(new JsonPrimitive("11")) && saved.contains(new JsonPrimitive("12")));
    }

    @Test
    public void keptInterestsAreCheckedAgainAndUncheckingOneHidesContinue() throws Exception {
        logIn("demo@welretor.me", "demo", 3);
        // Kept groups and the selected flag are stored before the activity is built, so the
        // fragment reads them when it binds its rows.
        StateManager.keepUserSelectedGroups(RuntimeEnvironment.getApplication(), Arrays.asList("12", "13"));
        StateManager.setHasUserSelectedGroup(RuntimeEnvironment.getApplication(), true);
        UsersFragmentActivity activity = Robolectric.buildActivity(UsersFragmentActivity.class).setup().get();
        PeopleMatchingFragment fragment = PeopleMatchingFragment.createFragment(false);
        // The picker is put into root_container directly. executePendingTransactions runs the
        // commit now, so its list view exists when waitForInterests reads it.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = waitForInterests(fragment);

        // Kept groups 12 and 13 map to rows 3 and 2, so row 1 starts unchecked.
        assertFalse(isChecked(list, 1));
        assertTrue(isChecked(list, 2));
        assertTrue(isChecked(list, 3));
        View continueButton = activity.findViewById(R.id.people_matching_continue_button);
        // Two kept picks already meet the required number, so continue is visible at once.
        assertEquals(View.VISIBLE, continueButton.getVisibility());

        // Unticking one leaves one pick, which hides continue again.
        tap(list, 3);
        assertFalse(isChecked(list, 3));
        assertEquals(View.GONE, continueButton.getVisibility());
    }

    @Test
    public void anUncheckedKeptInterestStaysUncheckedWhenItsRowIsShownAgain() throws Exception {
        logIn("demo@welretor.me", "demo", 3);
        StateManager.keepUserSelectedGroups(RuntimeEnvironment.getApplication(), Arrays.asList("12"));
        StateManager.setHasUserSelectedGroup(RuntimeEnvironment.getApplication(), true);
        UsersFragmentActivity activity = Robolectric.buildActivity(UsersFragmentActivity.class).setup().get();
        PeopleMatchingFragment fragment = PeopleMatchingFragment.createFragment(false);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        final ListView list = waitForInterests(fragment);
        // Group 12 alone maps to row 3.
        assertTrue(isChecked(list, 3));

        tap(list, 3);
        // Forces the rows to be bound again. The wait below lets the layout finish so the children
        // show the new binding, and row 3 must then still be unchecked rather than re-ticked from
        // the kept groups.
        fragment.getAbstractAdapter().notifyDataSetChanged();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isLayoutRequested();
            }
        });
        assertFalse(isChecked(list, 3));
    }
}
