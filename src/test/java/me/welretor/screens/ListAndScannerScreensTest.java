/*
 * Drives several list and scanner screens against the stub server. Before the tests run, its event
 * e1 is seeded with a checkin activity that has a photo and with two follow links around user u1.
 * Screens are started either directly or from a route through RouteHelper. Their content is read
 * by building each adapter row and joining the texts of one view with a '|' after each. Clicks and
 * scan results are fed in through Robolectric shadows, and the next started intent is checked by
 * class name and one string extra. Database effects are checked by counting rows through the
 * content resolver until the expected count appears.
 */
package me.welretor.screens;

import static me.welretor.TestSupport.logIn;
import static me.welretor.TestSupport.start;
import static me.welretor.TestSupport.waitFor;
import static me.welretor.stubserver.EventStore.array;
import static me.welretor.stubserver.EventStore.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.PhotoFeedFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.poll.PollListFragment;

/** The photo feed, polls, connections, the lead and QR scanners, the showup route. */
@RunWith(RobolectricTestRunner.class)
public class ListAndScannerScreensTest {

    /**
     * Store kept for the whole class; startServer adds rows to event e1 in it before any test
     * runs.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = TestSupport.startServer();
        // This CHECKIN by u2 is what the photo feed shows: its notes become the caption, and its
        // id a9 is what a click on the post passes on.
        array(sStore.event("e1"), "activities").add(obj("id", "a9", "type", "CHECKIN", "sourceUserId", "u2", "notes", "Our booth",
                "imageUrl", "http://127.0.0.1:1/a9.jpg", "created", "2026-06-01T09:00:00Z"));
        // u2 follows u1 and u1 follows u3, so u1 has exactly one follower and one followed user,
        // the single row each connection query waits for.
        array(sStore.event("e1"), "follows").add(obj("userId", "u2", "followedUserId", "u1"));
        array(sStore.event("e1"), "follows").add(obj("userId", "u1", "followedUserId", "u3"));
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static String rows(Activity activity, int id) {
        StringBuilder texts = new StringBuilder();
        // The list is looked up again on each pass. A screen without android.R.id.list yields an
        // empty string instead of failing, so a wait condition can keep retrying until the list
        // appears.
        for (int i = 0; list(activity) != null && i < list(activity).getCount(); i++) {
            // Each row is built fresh through getView with no recycled view, and every row must
            // contain a TextView with the given id. The '|' after each text lets an exact match
            // tell one row from several, e.g. "Our booth|".
            texts.append(((TextView) list(activity).getAdapter().getView(i, null, list(activity)).findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    private static String next(Activity activity, String extra) {
        // Consumes the next intent the activity recorded as started; if there is none, the call
        // throws. A missing extra prints as null, as in LeadListFragmentActivity:null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName() + ":" + intent.getStringExtra(extra);
    }

    private static Activity open(String route) throws Exception {
        // The route becomes an intent, and its component class is started with that intent, so the
        // test runs the screen the route itself would open.
        Intent intent = RouteHelper.getIntentFromRoute(route, RuntimeEnvironment.application, null);
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    private static int rowCount(Uri uri, String selection) {
        // try-with-resources closes the cursor; only the row count is read from it.
        try (Cursor cursor = RuntimeEnvironment.application.getContentResolver().query(uri, new String[]{"*"}, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void photoFeedShowsThePhotosAndOpensTheirPost() throws Exception {
        logIn("demo@welretor.me", "demo");
        Activity activity = start(PhotoFeedFragmentActivity.class, null);
        // The caption is awaited first, because the rows appear only once the feed has loaded.
        waitFor(() -> rows(activity, R.id.photo_feed_caption).equals("Our booth|"));
        assertEquals("Ben Speaker|", rows(activity, R.id.photo_feed_user));
        list(activity).performItemClick(null, 0, 0);
        assertEquals(CheckinCommentsFragmentActivity.class.getName() + ":a9", next(activity, "checkinId"));
    }

    @Test
    public void pollListShowsGlobalPollsAndThePollIsAnswered() throws Exception {
        logIn("demo@welretor.me", "demo");
        BaseFragmentActivity host = start(BaseFragmentActivity.class, null);
        // The poll list fragment is placed alone in a plain fragment activity.
        host.getSupportFragmentManager().beginTransaction().add(R.id.root_container, new PollListFragment()).commit();
        waitFor(() -> rows(host, android.R.id.text1).equals("Which topic next year?|"));
        list(host).performItemClick(null, 0, 0);
        // Robolectric only records the intent from the click, so the poll screen is started by
        // hand with that intent.
        PollFragmentActivity poll = start(PollFragmentActivity.class, shadowOf(host).getNextStartedActivity());
        // Each answer row shows its vote count in parentheses. Clicking position 1 raises the
        // second answer from 0 to 1 and leaves that row checked.
        waitFor(() -> rows(poll, android.R.id.text1).equals("Streaming (0)|Machine learning (0)|"));
        assertEquals("Which topic next year?", poll.getSupportActionBar().getTitle());
        list(poll).performItemClick(null, 1, 1);
        waitFor(() -> rows(poll, android.R.id.text1).equals("Streaming (0)|Machine learning (1)|"));
        assertEquals(1, list(poll).getCheckedItemPosition());
    }

    @Test
    public void connectionsShowFollowersAndFollowingsOnTheChosenTab() throws Exception {
        logIn("demo@welretor.me", "demo");
        Activity activity = open("dd://friends");
        // For each path, waits until u1's one follower or one followed user is in the user table,
        // then notifies that exact URI so the open screens see the change.
        for (String path : new String[]{"followed_by", "following"}) {
            Uri uri = UserTable.CONTENT_URI.buildUpon().appendPath(path).appendPath("u1").build();
            waitFor(() -> rowCount(uri, null) == 1);
            // Robolectric, unlike Android, does not notify the observers of a URI below the changed one (user)
            activity.getContentResolver().notifyChange(uri, null);
        }
        // The connections screen hosts the tab fragment in root_container; names reads the
        // followers tab's cursor and expects the one follower's first name only.
        Fragment followers = ((BaseFragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.root_container);
        waitFor(() -> names(followers, "followed_by").equals("Ben"));
        // Opened from the route with no tab given, the pager shows the followers tab at index 0.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        BaseFragmentActivity host = start(BaseFragmentActivity.class, null);
        // The second argument, 1, selects the following tab, which the pager then shows.
        Fragment following = ConnectionsTabFragment.createInstance("u1", 1);
        host.getSupportFragmentManager().beginTransaction().add(R.id.root_container, following).commit();
        waitFor(() -> names(following, "following").equals("Cleo"));
        assertEquals(1, ((ViewPager) host.findViewById(R.id.pager)).getCurrentItem());
    }

    private static String names(Fragment tabs, String path) {
        StringBuilder names = new StringBuilder();
        // isAdded and the null check keep the condition from failing while the fragment or its
        // children are still being attached.
        if (tabs.isAdded() && tabs.getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
                // Every child is cast to ConnectionsListFragment. Only the child whose ARGS
                // contain the path contributes, and its cursor is walked from position 0 until
                // moveToPosition fails.
                Cursor cursor = ((ConnectionsTabFragment.ConnectionsListFragment) fragment).getCursor();
                for (int i = 0; fragment.getArguments().getString("ARGS").contains(path) && cursor != null && cursor.moveToPosition(i); i++) {
                    names.append(cursor.getString(cursor.getColumnIndex("first_name")));
                }
            }
        }
        return names.toString();
    }

    @Test
    public void scannedBadgeBecomesALeadOfTheExhibitor() throws Exception {
        // The test logs in as the exhibitor account. The scanner's request for a result is then
        // answered with a profile route, as if u1's badge had been scanned.
        logIn("cleo@welretor.me", "cleo");
        LeadScannerActivity scanner = start(LeadScannerActivity.class, null);
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(QRCodeActivity.SCAN_RESULT, "dd://profile/u1"));
        assertEquals(LeadListFragmentActivity.class.getName() + ":null", next(scanner, "ARGS"));
        // The scanned u1 must be stored as a synced lead; a total of two rows means one other lead
        // is already there.
        waitFor(() -> rowCount(LeadsTable.CONTENT_URI, "lead_user_id = 'u1' AND lead_is_synced = 1") == 1);
        assertEquals(2, rowCount(LeadsTable.CONTENT_URI, null));

        LeadListFragmentActivity leads = start(LeadListFragmentActivity.class, null);
        waitFor(() -> rows(leads, android.R.id.text1).contains("Ada Demo|"));
        // The options menu has one item while the lead list is shown and none after the first
        // navigation drawer entry is clicked.
        assertEquals(1, menuSize(leads));
        ((ListView) leads.findViewById(R.id.navigation_drawer_list)).performItemClick(null, 0, 0);
        assertEquals(0, menuSize(leads));
    }

    private static int menuSize(Activity activity) {
        // A fresh RoboMenu is filled on every call, so the count reflects the activity's current
        // state.
        RoboMenu menu = new RoboMenu();
        activity.onCreateOptionsMenu(menu);
        return menu.size();
    }

    @Test
    public void qrCodeOpensItsRouteOrTheErrorScreen() throws Exception {
        logIn("demo@welretor.me", "demo");
        // A route opens its screen with the route's id as ARGS (p1). Any other text opens the
        // error screen with the text itself as ARGS.
        String[][] cases = {{"dd://poll/p1", PollFragmentActivity.class.getName() + ":p1"},
                {"hello", MicroAppErrorFragmentActivity.class.getName() + ":hello"}};
        for (String[] scanned : cases) {
            QRCodeActivity activity = start(QRCodeActivity.class, null);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(QRCodeActivity.SCAN_RESULT, scanned[0]));
            assertEquals(scanned[1], next(activity, "ARGS"));
            assertTrue(activity.isFinishing());
        }
        // On cancel no screen opens; the next started activity carries the scan action, and the QR
        // activity still finishes.
        QRCodeActivity canceled = start(QRCodeActivity.class, null);
        shadowOf(canceled).receiveResult(shadowOf(canceled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(QRCodeActivity.SCAN_ACTION, shadowOf(canceled).getNextStartedActivity().getAction());
        assertTrue(canceled.isFinishing());
    }

    @Test
    public void showupRouteChecksInAndShowsTheItem() throws Exception {
        logIn("demo@welretor.me", "demo");
        // The showup route opens item 102's details and also stores a showup for that item, which
        // the wait below checks in the local table.
        Activity activity = open("dd://showup/102");
        assertEquals(ItemDetailsFragmentActivity.class.getName() + ":102", next(activity, "ARGS"));
        waitFor(() -> rowCount(ShowupTable.buildShowupsForItemUri("102"), null) == 1);
    }
}
