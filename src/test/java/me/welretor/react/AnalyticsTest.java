/*
 * Logs in against the stub event server, which is started once for the class, and checks the JSON
 * metrics that server recorded. The screen-view test starts the activity feed screen and reads its
 * view name from a TrackerHelper built on that activity. The second test builds an impression by
 * hand with MetricBuilder and checks that each nested tracked type is serialized under its field
 * names. Both tests find their metric by type and identifier through received, which scans the
 * EventStore held in sStore.
 */
package me.welretor.react;

import static me.welretor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.ActivityFeedFragmentActivity;

/** The metrics of the screens and TrackerHelper's tracked types, as the event server records them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Store of the stub server, shared by every test of the class; received reads the recorded
     * metrics from it.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any test so that tracking calls made during the tests have a server to
        // reach; stopServer ends it after the last test.
        sStore = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    /** Waits for the metric of that type and identifier that the server received. */
    private static JsonObject received(final String type, final String identifier) throws Exception {
        // One-element array, because the anonymous Callable can only capture effectively final
        // locals but still has to hand the match back out.
        final JsonObject[] found = new JsonObject[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All stored metrics are scanned on each call, so when several match, the last one
                // in store order wins. found is never cleared, so once a match is seen the
                // condition stays true.
                for (JsonElement metric : sStore.metrics()) {
                    JsonObject m = metric.getAsJsonObject();
                    // Each stored metric is expected to carry metricType and identifier as
                    // strings; if either is absent, get returns null and the call throws.
                    if (type.equals(m.get("metricType").getAsString()) && identifier.equals(m.get("identifier").getAsString())) {
                        found[0] = m;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void screenViewReachesTheServer() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        Activity activity = TestSupport.start(ActivityFeedFragmentActivity.class,
                ActivityFeedFragmentActivity.createIntent(RuntimeEnvironment.getApplication()));
        // A tracker built on the feed activity yields the screen name, while one built on the
        // application context yields null.
        String screen = new TrackerHelper(activity).getViewFromContext();
        assertEquals("activities", screen);
        assertNull(new TrackerHelper(RuntimeEnvironment.getApplication()).getViewFromContext());

        // The result is the last stored view metric whose identifier is the screen name checked
        // above.
        JsonObject metric = received("view", screen);
        // The metric carries the id of the user logged in at the start of the test.
        assertEquals("u1", metric.get("userId").getAsString());
        assertEquals("global", metric.getAsJsonObject("metadata").get("Type").getAsString());
    }

    @Test
    public void trackedTypesReachTheServerWithTheirFields() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        // The impression carries three metadata values: a list holding one session recommendation,
        // a channel and a user. track sends it on for the server to record.
        MetricBuilder.create("impression", "sessionRecommendationHeader")
                .addMetadata("RecommendationObjects",
                        Collections.singletonList(new TrackerHelper.TrackedSessionRecommendation("101", 3)))
                .addMetadata("Channel", new TrackerHelper.TrackedChannel(7, true, 2, 10))
                .addMetadata("User", new TrackerHelper.TrackedUser("u2", 1, true, false))
                .track();

        // The recommendation list arrives as a JSON array, so its only element is read at index 0.
        JsonObject metadata = received("impression", "sessionRecommendationHeader").getAsJsonObject("metadata");
        JsonObject recommendation = metadata.getAsJsonArray("RecommendationObjects").get(0).getAsJsonObject();
        assertEquals("101", recommendation.get("itemId").getAsString());
        assertEquals(3, recommendation.get("algorithmId").getAsInt());
        // The third channel argument, 2, is expected back as countUnread, and the third user
        // argument, true, as isFollowing.
        assertEquals(2, metadata.getAsJsonObject("Channel").get("countUnread").getAsInt());
        assertEquals(true, metadata.getAsJsonObject("User").get("isFollowing").getAsBoolean());
    }
}
