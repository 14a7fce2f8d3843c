/*
 * Drives the attendee list (UsersFragmentActivity hosting CUsersListFragment) against the stub
 * server. The class setup adds attendee u4 and turns on the ENABLE_PEOPLE_MATCHING setting.
 * openAttendees logs in and builds a fresh activity from the given intent. choose finds the group
 * drop-down inside the toolbar, selects a group by name and waits until the list's cursor yields
 * exactly the expected user ids in order. The search test builds an ACTION_SEARCH intent, expects
 * only u2, then opens that person's profile and checks that its title holds.
 */
package me.welretor.people;

import static me.welretor.people.PeopleTestSupport.logIn;
import static me.welretor.people.PeopleTestSupport.userIds;
import static me.welretor.people.PeopleTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.TestSupport;
import me.welretor.db.tables.UserTable;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;

/**
 * Browse, filter by group and search the attendees (UsersFragmentActivity with CUsersListFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = PeopleTestSupport.startServer();
        PeopleTestSupport.addAttendee(sStore, "u4", "Dana", "Draw", "13");
        PeopleTestSupport.setSetting(sStore, "ENABLE_PEOPLE_MATCHING", "true");
    }

    @AfterClass
    public static void stopServer() {
        PeopleTestSupport.stopServer();
    }

    /**
     * The main fragment is cast to CUsersListFragment, so a different fragment type fails with a
     * ClassCastException.
     */
    private static CUsersListFragment openAttendees(Intent intent) throws Exception {
        logIn("demo@welretor.me", "demo", 4);
        StateManager.setHasUserSelectedGroup(RuntimeEnvironment.getApplication(), true);
        UsersFragmentActivity activity = Robolectric.buildActivity(UsersFragmentActivity.class, intent).setup().get();
        return (CUsersListFragment) activity.getMainFragment();
    }

    /** The action bar's drop-down of groups, in the toolbar. */
    private static Spinner findSpinner(View view) {
        // Depth-first search that counts the view itself. It returns the first Spinner in child
        // order, or null if there is none.
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner spinner = findSpinner(((ViewGroup) view).getChildAt(i));
                if (spinner != null) {
                    return spinner;
                }
            }
        }
        return null;
    }

    private static List<String> groupNames(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // getItem gives the adapter's cursor at row i. Its column 2 holds the group name, as
            // the names asserted in the test show.
            names.add(((Cursor) spinner.getAdapter().getItem(i)).getString(2));
        }
        return names;
    }

    private static void choose(final CUsersListFragment fragment, String group, final String... expectedUserIds) throws Exception {
        // the user picks from the laid-out screen: a drop-down whose groups just changed keeps its old choice
        // on its next layout, which would undo a pick made before that layout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Spinner spinner = findSpinner(fragment.getActivity().findViewById(R.id.toolbar));
        // The position is looked up by name, so the order of the groups need not be hard-coded
        // here.
        spinner.setSelection(groupNames(spinner).indexOf(group));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ids are compared as an ordered list, so both membership and sort order must
                // match.
                Cursor cursor = fragment.getAbstractAdapter().getCursor();
                boolean shown = Arrays.asList(expectedUserIds).equals(userIds(cursor));
                if (!shown && cursor != null) {
                    // Android tells the list's URI when the user table changes; Robolectric tells only ancestors
                    RuntimeEnvironment.getApplication().getContentResolver().notifyChange(cursor.getNotificationUri(), null);
                }
                return shown;
            }
        });
    }

    @Test
    public void groupsOfTheDropDownFilterTheAttendees() throws Exception {
        final CUsersListFragment fragment = openAttendees(new Intent());
        // Five entries means "All", "Your Matches" and three named groups have all loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner spinner = findSpinner(fragment.getActivity().findViewById(R.id.toolbar));
                return spinner != null && spinner.getAdapter() != null && spinner.getAdapter().getCount() == 5;
            }
        });
        Spinner spinner = findSpinner(fragment.getActivity().findViewById(R.id.toolbar));
        assertEquals(Arrays.asList("All", "Your Matches", "Data", "Design", "Mobile"), groupNames(spinner));

        // sorted by last name: Cleo Booth, Ada Demo, Dana Draw, Ben Speaker
        choose(fragment, "All", "u3", "u1", "u4", "u2");
        // the matches (sharing an interest with Ada) come from the server, cached under group 0
        choose(fragment, "Your Matches", "u3", "u2");
        // Only u4, the attendee added in startServer, is expected under Design.
        choose(fragment, "Design", "u4");
    }

    @Test
    public void searchShowsTheAttendeesFoundByTheServer() throws Exception {
        // Searches "speak " (trailing space included), with app data pointing at the user search
        // URI. The list must then hold u2 alone.
        Bundle appData = new Bundle();
        appData.putString("URI", UserTable.buildSearchUri(null).toString());
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "speak ")
                .putExtra(SearchManager.APP_DATA, appData);
        final CUsersListFragment fragment = openAttendees(search);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Arrays.asList("u2").equals(userIds(fragment.getAbstractAdapter().getCursor()));
            }
        });
        assertEquals("Ben Speaker", ((TextView) fragment.getAbsListView().getChildAt(0)
                .findViewById(R.id.user_list_item_name)).getText().toString());

        // a tap opens the person's profile
        fragment.getAbsListView().performItemClick(fragment.getAbsListView().getChildAt(0), 0, 0);
        Intent profile = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The profile intent passes u2's lookup URI as a string under "ARGS".
        assertEquals(UserTable.buildGetByUserId("u2").toString(), profile.getStringExtra("ARGS"));
        final ProfileDisplayFragmentActivity activity = TestSupport.start(ProfileDisplayFragmentActivity.class, profile);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Ben Speaker".equals(String.valueOf(activity.getSupportActionBar().getTitle()));
            }
        });
        // Lets another 500 ms of main-looper work run. The title must still be the found
        // attendee's name afterwards, not overwritten by later work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Ben Speaker", activity.getSupportActionBar().getTitle().toString());
    }
}
