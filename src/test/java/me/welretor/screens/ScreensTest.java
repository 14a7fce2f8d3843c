/*
 * Checks the screens that routes and micro-app tiles open, each against the stub server, with the
 * demo account logged in again before every test. Screens come either from a route through open or
 * from a fragment placed in a navigation drawer activity through show. waitForRows then compares
 * the full list of row texts with the expected ones. The settings tests click preference rows by
 * position and read which services the activity asked to start. The logout test also checks on the
 * server store that both tokens were dropped. The last test covers the unknown-route error text
 * and a badge URL tile that becomes an AttendeeBadgeFragment loading that URL.
 */
package me.welretor.screens;

import static me.welretor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.TestSupport;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Grid;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.views.microappnavigation.MicroappNavigationClickHandler;

/** The screens that the routes and micro-apps of bookmarks, badges, leaderboard, about, topic, settings and errors open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Kept so the logout test can ask the store whether its tokens still map to a user.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void logIn() throws Exception {
        // Runs before each test, so no test relies on the login state left by another; the logout
        // test in particular ends the session and logs in a different user.
        TestSupport.logIn("demo@welretor.me", "demo");
    }

    private static Activity open(String route) throws Exception {
        Intent intent = RouteHelper.getIntentFromRoute(route, RuntimeEnvironment.getApplication(), null);
        // asSubclass throws at once if the route's component is not an Activity.
        return TestSupport.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static BaseNavigationDrawerFragmentActivity show(Fragment fragment) throws Exception {
        BaseNavigationDrawerFragmentActivity activity = TestSupport.start(BaseNavigationDrawerFragmentActivity.class, null);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
        // Runs the replace immediately, so the fragment's views exist when the caller starts
        // looking for them.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    /** Waits until the list of the screen shows these texts (in the given text view of its rows). */
    private static void waitForRows(final Activity activity, final int textId, String... expected) throws Exception {
        final List<String> wanted = Arrays.asList(expected);
        final List<String> texts = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // texts is rebuilt on each call so that rows from an earlier pass do not linger.
                // equals needs the same texts in the same order, so extra or missing rows keep the
                // wait going.
                texts.clear();
                AbsListView list = (AbsListView) activity.findViewById(android.R.id.list);
                // A missing list or adapter counts as zero rows, which matches only an empty
                // expectation.
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
                }
                return texts.equals(wanted);
            }
        });
    }

    @Test
    public void bookmarksFollowTheFavourites() throws Exception {
        Activity activity = open("dd://favorites");
        waitForRows(activity, R.id.item_list_row_name, "Opening keynote");
        // Storing 105 adds its row after the existing 101; deleting 101 then leaves only the new
        // row.
        UserContextCacheImpl.getInstance().storeFavorite("105", false);
        waitForRows(activity, R.id.item_list_row_name, "Opening keynote", "Sparkly");
        UserContextCacheImpl.getInstance().deleteFavorite("101");
        waitForRows(activity, R.id.item_list_row_name, "Sparkly");
    }

    @Test
    public void badgesAreTheOnesTheUserEarned() throws Exception {
        // Another user's earned badge appears in the details view. The logged-in user has none, so
        // the empty-text view turns visible with the no-badge message.
        waitForRows(show(BadgesFragment.createFragment("u2", false)), R.id.item_list_row_details, "Checked in first");
        final Activity mine = show(BadgesFragment.createFragment(StateManager.getUserId(RuntimeEnvironment.getApplication()), false));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mine.findViewById(R.id.empty_list_textview).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No badges yet", ((TextView) mine.findViewById(R.id.empty_list_textview)).getText().toString());
    }

    @Test
    public void leaderboardRanksTheUsersWhoScored() throws Exception {
        // Both users have 10 points and still get the distinct ranks 1 and 2.
        waitForRows(open("dd://leaderboard"), R.id.user_list_item_details, "#1 · 10 points", "#2 · 10 points");
    }

    @Test
    public void aboutAndTopicRoutesShowTheEventAndTheList() throws Exception {
        Activity about = open("dd://about");
        assertEquals("Spark Summit", ((TextView) about.findViewById(R.id.about_event_name)).getText().toString());
        assertEquals("Two days of data talks", ((TextView) about.findViewById(R.id.about_event_description)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.about_event_dates)).getText().toString().contains("2027"));
        waitForRows(open("tt://topic/l2"), R.id.item_list_row_name, "Ben Speaker");
    }

    private static ListView settings(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // populateItems makes the ListView create its child views, so getChildAt returns a row
        // that can be clicked.
        shadowOf(list).populateItems();
        return list;
    }

    /** The last request that the app made to AgendaAlarmService. */
    private static Intent lastReminderRequest(Activity activity) {
        Intent last = null;
        // Drains every service start recorded on the activity and keeps the last one aimed at
        // AgendaAlarmService. Because the queue is emptied, a later call sees only starts made
        // after this one.
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
            if (AgendaAlarmService.class.getName().equals(started.getComponent().getClassName())) {
                last = started;
            }
        }
        return last;
    }

    @Test
    public void settingsSwitchTheRemindersTheAppReads() throws Exception {
        final Activity activity = TestSupport.start(DDPreferencesFragmentActivity.class, null);
        // The first preference row toggles agenda reminders. One click turns them off, leaves
        // beacon notifications on and sends CANCEL to the alarm service; the second click sends
        // CREATE.
        settings(activity).performItemClick(settings(activity).getChildAt(0), 0, 0);
        assertFalse(StateManager.isAgendaNotificationEnabled(activity));
        assertTrue(StateManager.isBeaconNotificationEnabled(activity));
        assertEquals(AgendaAlarmService.CANCEL, lastReminderRequest(activity).getAction());
        settings(activity).performItemClick(settings(activity).getChildAt(0), 0, 0);
        assertEquals(AgendaAlarmService.CREATE, lastReminderRequest(activity).getAction());
    }

    @Test
    public void settingsLogOutEndsTheSessionsAndTheRemindersAndAnotherUserLogsIn() throws Exception {
        final Activity activity = TestSupport.start(DDPreferencesFragmentActivity.class, null);
        // Both tokens are read before logging out so they can be looked up in the server store
        // afterwards.
        final String token = StateManager.getPasswordToken(activity);
        final String identityToken = new SharedPrefIdentityCrendentialStore(activity).get().getAccessToken();
        // Row 2 is the log-out preference.
        settings(activity).performItemClick(settings(activity).getChildAt(2), 2, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both lookups run while holding the store's monitor, so they see one consistent
                // state.
                synchronized (sStore) {
                    return sStore.userForToken(token) == null && sStore.userForToken(identityToken) == null;
                }
            }
        });
        Intent cancel = lastReminderRequest(activity);
        assertEquals(AgendaAlarmService.CANCEL, cancel.getAction());
        // The cancel lists the user's one favourite, 101, so the reminders for it are removed.
        assertEquals(Arrays.asList("101"), cancel.getStringArrayListExtra(AgendaAlarmService.FAVORITE_ID_EXTRA));
        assertEquals(OnboardingFlowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After the logout a second account can log in, and the stored user id becomes u3.
        assertTrue(TestSupport.logIn("cleo@welretor.me", "cleo") != null);
        assertEquals("u3", StateManager.getUserId(activity));
    }

    @Test
    public void unknownRoutesShowTheErrorAndBadgeTilesTheBadgePage() throws Exception {
        Activity error = open("dd://nonsense/1");
        // The error screen puts its message in the first child of root_container.
        assertEquals("This feature is not available in this version of the app.",
                ((TextView) ((ViewGroup) error.findViewById(R.id.root_container)).getChildAt(0)).getText().toString());
        Gson gson = new Gson();
        // A tile with this badge-template URL becomes an AttendeeBadgeFragment rather than an
        // activity, and the fragment is expected to load the same URL in its WebView.
        String badgeUrl = "https://badges.example/templates/eventbadge.aspx?e=1";
        Grid badge = gson.fromJson("{title:'Badge',url:{android:'" + badgeUrl + "'}}", Grid.class);
        Fragment fragment = (Fragment) MicroappNavigationClickHandler.getMicroAppConfig(badge, error).get("fragment");
        assertTrue(fragment instanceof AttendeeBadgeFragment);
        final Activity activity = show(fragment);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shadow records the last URL passed to the WebView; null means nothing has
                // been loaded yet.
                return shadowOf((WebView) activity.findViewById(R.id.website_webView)).getLastLoadedUrl() != null;
            }
        });
        assertEquals(badgeUrl, shadowOf((WebView) activity.findViewById(R.id.website_webView)).getLastLoadedUrl());
    }
}
