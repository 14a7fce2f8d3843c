/*
 * Opens a plugin tile the way the micro-app navigation does. A Grid parsed from JSON is turned by
 * MicroappNavigationClickHandler into an activity class and ARGS, and ReactDownloadActivity is
 * started with them. openPluginAt then waits until the React root view has an instance manager or
 * the activity finishes, and returns null in the second case; that null is how the tests tell a
 * refusal from a run. For a running bundle, the ReactSDK native module is called directly to check
 * local queries, user and event lookups, URL handling and the errors it raises.
 */
package me.welretor.react;

import static me.welretor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.model.Grid;
import me.welretor.reactsdk.ReactDownloadActivity;
import me.welretor.reactsdk.ReactSDK;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.views.microappnavigation.MicroappNavigationClickHandler;

/** A plugin tile: its bundle downloaded and run, and the app's answers to the plugin's calls. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    /** Opens the plugin tile of the bundle as the navigation does; waits until the bundle runs or the screen closes. */
    private static ReactRootView openPlugin(String bundle) throws Exception {
        // Example: an API URL ending in api/v2/ with bundle sessions.bundle becomes the same host
        // ending in plugins/e1/sessions.bundle#plugin.
        return openPluginAt(System.getProperty("welretor.api_v2_url").replace("api/v2/", "plugins/e1/" + bundle + "#plugin"));
    }

    private static ReactRootView openPluginAt(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gson's lenient parsing accepts the unquoted keys and single quotes here. The url itself
        // must not contain a single quote, or the JSON breaks.
        Grid tile = new Gson().fromJson("{title: 'Plugin', url: {android: '" + url + "'}}", Grid.class);
        Map<String, Object> config = MicroappNavigationClickHandler.getMicroAppConfig(tile, app);
        final ReactDownloadActivity activity = TestSupport.start(ReactDownloadActivity.class,
                new Intent(app, (Class<?>) config.get("activityName")).putExtra("ARGS", (String) config.get("ARGS")));
        // The first child of the content frame is taken to be the ReactRootView; the cast throws
        // if the activity placed anything else there.
        final ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait: a manager means the bundle is running, and
                // finishing means the activity gave up on it.
                return root.getReactInstanceManager() != null || activity.isFinishing();
            }
        });
        return activity.isFinishing() ? null : root;
    }

    @Test
    public void pluginQueriesTheLocalDatabase() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        ReactRootView root = openPlugin("sessions.bundle");
        assertEquals("sessions", root.getJSModuleName());
        ReactSDK sdk = root.getReactInstanceManager().getNativeModule(ReactSDK.class);

        // The arguments are table, columns, selection, selection args and order, followed by
        // offset and limit. Offset 0 with limit 2 asks for the first two items of list l1 ordered
        // by start_date.
        JSONArray rows = sdk.queryLocal("items", new String[]{"id", "name"}, "list_id = ?", new String[]{"l1"}, "start_date",
                0, 2);
        assertEquals(2, rows.length());
        assertEquals("Opening keynote", rows.getJSONObject(0).getString("name"));
        // the next page, with a date's whole value
        rows = sdk.queryLocal("items", new String[]{"name", "start_date"}, "list_id = ?", new String[]{"l1"}, "start_date",
                2, 2);
        assertEquals("Closing panel", rows.getJSONObject(0).getString("name"));
        assertEquals(1812031200000L, rows.getJSONObject(0).getLong("start_date"));
        assertEquals("u1", sdk.getCurrentUser().getString("id"));
        assertEquals("e1", sdk.getCurrentEvent().getString("eventId"));
        assertTrue(sdk.getApiRootUrl().endsWith("/api/v2/"));
        sdk.openURL("dd://agenda/l1");
        assertEquals(AgendaListFragmentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whatTheAppDoesNotHaveIsRefused() throws Exception {
        // A bundle the server does not serve ends with the activity finishing, so openPlugin
        // returns null.
        assertNull(openPlugin("missing.bundle"));
        // a bundle from another server
        assertNull(openPluginAt(System.getProperty("welretor.api_v2_url").replace("127.0.0.1", "localhost")
                .replace("api/v2/", "plugins/e1/sessions.bundle#plugin")));
        // The login comes only now, so both refusals above happen with no user logged in.
        TestSupport.logIn("demo@welretor.me", "demo");
        ReactSDK sdk = openPlugin("sessions.bundle").getReactInstanceManager().getNativeModule(ReactSDK.class);
        // A bare scheme with no route is neither reported as openable nor started.
        assertFalse(sdk.canOpenURL("dd://"));
        sdk.openURL("dd://");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        try {
            // Any exception passes. Reaching fail means the query of an unknown table returned
            // normally.
            sdk.queryLocal("no_such_table", null, null, null, "id", 0, 1);
            fail("a query of a table the app does not have");
        } catch (Exception expected) {
            // the plugin hears of it
        }
    }
}
