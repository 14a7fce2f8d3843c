/*
 * Runs the app against the local event server and checks where each micro-app and route leads.
 * Before any test, startServer writes one grid tile per GRID row into event e1's configuration,
 * with the route as its Android url and the expected screen's class name as its title. The drawer
 * test logs in, opens every tile in order and checks either the started activity's class or the
 * main fragment shown. The other tests cover the main screen without an event, tiles that need a
 * user after log-out, a web tile that asks for the browser, and RouteHelper's route-to-screen
 * mapping.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import me.welretor.api.impl.util.RouteHelper;
import me.welretor.stubserver.EventStore;
import me.welretor.model.Grid;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.views.microappnavigation.MicroappNavigationClickHandler;

/**
 * The main screen's micro-apps, opened from the drawer after log-in, and the routes of pushes, web pages and
 * descriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** Each micro-app type's route and the screen it opens. */
    private static final String[][] GRID = {
            {"dd://agenda/l1", "MainAgendaFragment"}, {"dd://topic/l2", "SpeakerListFragment"},
            {"dd://favorites", "BookmarksListFragment"}, {"dd://profile", "ProfileV2Fragment"},
            {"dd://universalfeed", "ActivityFeedFragment"}, {"dd://activityfeed", "ActivityFeedFragment"},
            {"dd://badges", "BadgesFragment"}, {"dd://leads", "LeadScannerActivity"},
            {"dd://leaderboard", "LeaderBoardFragment"}, {"dd://topicinfo/l1", "FileLinksListFragment"},
            {"dd://about", "AboutFragment"}, {"https://welretor.me/help", "WebSiteFragment"},
            {"https://welretor.me/templates/EventBadge.aspx", "AttendeeBadgeFragment"},
            {"https://welretor.me/plugin.js#plugin", "ReactDownloadActivity"},
            {"dd://agendagroup/l1", "SubjectListFragment"}, {"dd://subjects/l1", "SubjectListFragment"},
            {"dd://users", "CUsersListFragment"}, {"dd://survey", "SurveyListFragment"},
            {"dd://settings", "DDPreferencesFragmentActivity"}, {"dd://map", "MapsActivity"},
            {"dd://update", "UpdateFragmentActivity"}, {"dd://photofeed", "PhotoFeedFragment"},
            {"dd://qrcodescanner", "QRCodeActivity"}, {"dd://poll", "PollListFragment"},
            {"dd://friends", "ConnectionsTabFragment"}, {"dd://item/102", "ItemDetailsFragmentActivity"},
            {"dd://channels", "TopicListActivity"}, {"dd://messages", "ChannelsRoomListActivity"},
            {"dd://meetings", "MeetingActivity"}, {"dd://targetedoffers", "TargetedOfferListFragmentActivity"},
            {"dd://nosuchapp", "MicroAppErrorFragment"}};

    /**
     * Shared by the whole class; startServer changes its event data before the first test runs.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        // TestSupport.startServer sets the API addresses as system properties, which is why it
        // runs in @BeforeClass, before the first test's application reads them.
        sStore = TestSupport.startServer();
        JsonArray grid = new JsonArray();
        for (String[] microApp : GRID) {
            JsonObject url = new JsonObject();
            url.addProperty("android", microApp[0]);
            // The title doubles as the expected screen's simple class name, so a failing row is
            // easy to match to its tile.
            JsonObject gridItem = EventStore.obj("title", microApp[1], "icon", "icon");
            gridItem.add("url", url);
            grid.add(gridItem);
        }
        // The tiles keep GRID's order, so drawer position i is GRID[i], which the drawer test
        // relies on.
        sStore.event("e1").getAsJsonObject("configuration").add("grid", grid);
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Test
    public void drawerOpensEveryMicroApp() throws Exception {
        Intent main = TestSupport.logIn("demo@welretor.me", "demo");
        final BaseNavigationDrawerFragmentActivity activity =
                (BaseNavigationDrawerFragmentActivity) TestSupport.start(BaseNavigationDrawerFragmentActivity.class, main);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        // One drawer row per tile: 31 rows for the 31 GRID entries.
        assertEquals(GRID.length, drawer.getCount());
        for (int position = 0; position < GRID.length; position++) {
            // Position 0 is not clicked: the main screen is expected to open the first tile on its
            // own, and the loop checks that result like the clicked ones.
            if (position > 0) {
                drawer.performItemClick(null, position, position);
            }
            // Idling runs the posted navigation work before anything is inspected.
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started intent consumes it; null means the tile was shown as a
            // fragment inside the main screen rather than as its own activity.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                assertNotNull(GRID[position][0] + " " + started, started.getComponent());
                // The regex strips everything up to the last dot, e.g. ".ui.MapsActivity" becomes
                // "MapsActivity"; the route is the failure message.
                assertEquals(GRID[position][0], GRID[position][1], started.getComponent().getShortClassName()
                        .replaceAll(".*\\.", ""));
                // Starting the screen with the very intent checks that it can be created from what
                // the tile put in it.
                Activity screen = TestSupport.start(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started);
                // The loop below empties the queue of started intents, so the next position reads
                // only the intent of its own tile.
                assertNotNull(screen.getWindow().getDecorView());
                // what that screen starts in turn (a scanner's camera)
                while (shadowOf(activity).getNextStartedActivity() != null) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } else {
                // a topic's router replaces itself with the list of the topic's type once it has read it
                final String expected = GRID[position][1];
                // waitFor drives the main looper for up to 60 seconds; the class name alone is not
                // enough, because a router fragment may stand first and be replaced.
                TestSupport.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        Fragment shown = activity.getMainFragment();
                        return shown.getClass().getSimpleName().equals(expected) && shown.isResumed();
                    }
                });
            }
        }
        // the agenda's inner fragment went with the agenda
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.agenda_main_container));
    }

    @Test
    public void theMainScreenOpensBeforeAnEventIsLoaded() throws Exception {
        // A null intent means no log-in and no event: the screen must still start, with an empty
        // drawer.
        BaseNavigationDrawerFragmentActivity activity = TestSupport.start(BaseNavigationDrawerFragmentActivity.class, null);
        assertEquals(0, ((ListView) activity.findViewById(R.id.navigation_drawer_list)).getCount());
    }

    private static Grid grid(String route) {
        // Builds a minimal tile whose only url is the Android route; the route is pasted into the
        // JSON as is, so it must hold no quotes or backslashes.
        return new Gson().fromJson("{\"title\": \"Tile\", \"url\": {\"android\": \"" + route + "\"}}", Grid.class);
    }

    @Test
    public void tilesThatNeedLogInOpenTheLogInFormWhileLoggedOut() throws Exception {
        Intent main = TestSupport.logIn("demo@welretor.me", "demo");
        BaseNavigationDrawerFragmentActivity activity =
                TestSupport.start(BaseNavigationDrawerFragmentActivity.class, main);
        // Discards the intent the main screen started on setup, so the next read is the one the
        // tile caused.
        shadowOf(activity).getNextStartedActivity();
        // Clears the user while the main screen stays open.
        StateManager.clearUser(activity);
        // The leaderboard tile needs a user, so it starts the onboarding (log-in) flow instead.
        activity.onItemSelected(MicroappNavigationClickHandler.getMicroAppConfig(grid("dd://leaderboard"), activity), null);
        assertEquals(OnboardingFlowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The about tile needs no user and is shown as the main fragment once the looper has run.
        activity.onItemSelected(MicroappNavigationClickHandler.getMicroAppConfig(grid("dd://about"), activity), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AboutFragment.class, activity.getMainFragment().getClass());
    }

    @Test
    public void aWebTileAskingForTheBrowserOpensItWhereOneIsInstalled() {
        // A bare activity has no activity registered for browser intents yet.
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        Grid web = grid("https://welretor.me/page?ddUseBrowser=true");
        // With no browser to take the page, the tile falls back to WebSiteFragment inside the app.
        assertEquals(WebSiteFragment.class, MicroappNavigationClickHandler.getMicroAppConfig(web, context)
                .get("fragment").getClass());
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://welretor.me/page?ddUseBrowser=true"));
        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = new ActivityInfo();
        resolved.activityInfo.packageName = "org.browser";
        resolved.activityInfo.name = "org.browser.Browser";
        // Registers a browser for exactly this VIEW intent; now getMicroAppConfig returns null and
        // starts the browser itself with the same URL.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(browser, resolved);
        assertNull(MicroappNavigationClickHandler.getMicroAppConfig(web, context));
        assertEquals(browser.getData(), shadowOf(context).getNextStartedActivity().getData());
    }

    @Test
    public void routesOpenTheirScreens() {
        String[][] routes = {
                {"dd://agenda/l1", "AgendaListFragmentActivity"}, {"tt://item/102", "ItemDetailsFragmentActivity"},
                {"dd://survey/s1/102", "StartSurveyFragmentActivity"}, {"dd://survey/0", "MicroAppErrorFragmentActivity"},
                {"tt://profile/u2", "ProfileDisplayFragmentActivity"}, {"dd://channels/room1", "MessagingActivity"},
                {"dd://channels", "TopicListActivity"}, {"dd://meetings/m1", "MeetingDetailsFragmentActivity"},
                {"dd://friends", "ConnectionsFragmentActivity"}, {"dd://poll/p1", "PollFragmentActivity"},
                {"dd://showup/sh1", "ShowupAndShowItemActionActivity"}, {"dd://hashtag/data", "HashtagFeedFragmentActivity"},
                {"dd://leaderboard", "LeaderboardActivity"}, {"dd://favorites", "BookmarksFragmentActivity"},
                {"dd://topic/l2", "ItemsWithDescriptionFragmentActivity"}, {"dd://photofeed", "PhotoFeedFragmentActivity"},
                {"dd://about", "AboutConfirmationFragmentActivity"}, {"dd://checkin/a1", "CheckinCommentsFragmentActivity"},
                {"nothing", "MicroAppErrorFragmentActivity"}};
        for (String[] route : routes) {
            Intent intent = RouteHelper.getIntentFromRoute(route[0], RuntimeEnvironment.getApplication(), null);
            assertEquals(route[0], route[1], intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // A web address that matches no app route becomes a plain ACTION_VIEW intent carrying the
        // address unchanged.
        Intent web = RouteHelper.getIntentFromRoute("https://welretor.me/guide", RuntimeEnvironment.getApplication(), null);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://welretor.me/guide", web.getDataString());
    }
}
