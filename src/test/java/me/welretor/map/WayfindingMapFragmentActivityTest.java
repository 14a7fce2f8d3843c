/*
 * Drives the wayfinding flow through Robolectric against the stub server. A booth marker is tapped
 * on MapsActivity, and the start booth is picked in MapsExhibitorListFragmentActivity, whose
 * result is handed back by hand. The Intent that MapsActivity then starts is used to build
 * WayfindingMapFragmentActivity. The drawn route is checked against the map's markers, and then
 * the ends are swapped and the route is cancelled. Each activity is built by the test from the
 * Intent its shadow captured, since Robolectric does not launch started activities itself.
 */
package me.welretor.map;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.map.MapsExhibitorListFragmentActivity;
import me.welretor.ui.map.WayfindingMapFragmentActivity;

import static me.welretor.map.MapTestSupport.logIn;
import static me.welretor.map.MapTestSupport.map;
import static me.welretor.map.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wayfinding: the start picked from the other booths of the tapped booth's level, then the walk between the two
 * drawn around the booths in between; the ends swap, the route is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class WayfindingMapFragmentActivityTest {

    /**
     * One stub server serves every test of the class; it is stopped through TestSupport after the
     * last one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        MapTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares two positions to within 1e-9 degrees on each axis, not with equals.
     */
    private static void assertSamePlace(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    @Test
    public void walkBetweenTwoBoothsAroundTheOthers() throws Exception {
        logIn();
        final MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                MapsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        final GoogleMap map = map(maps);
        // The map is ready once its four booth markers are on it.
        waitFor(() -> map.getMarkers().size() == 4);
        map.performMarkerClick(MapsActivityTest.marker(map, "Beacon Works"));
        // The tapped booth's panel is open once it reaches ANCHORED; only then is the wayfinding
        // header clicked.
        waitFor(maps, () -> ((SlidingUpPanelLayout) maps.findViewById(R.id.sliding_layout)).getPanelState()
                == SlidingUpPanelLayout.PanelState.ANCHORED);

        // the start is picked among Hall A's other exhibitors
        maps.findViewById(R.id.maps_booth_header_wayfinding_from).performClick();
        // The pick is started for a result, so the list activity is built from that Intent and its
        // result is returned to MapsActivity with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(maps).getNextStartedActivityForResult();
        MapsExhibitorListFragmentActivity list = Robolectric.buildActivity(MapsExhibitorListFragmentActivity.class,
                pick.intent).setup().get();
        final ListView listView = (ListView) list.findViewById(android.R.id.list);
        // The list has three entries, the other exhibitors on the tapped booth's level, and the
        // first one becomes the start.
        waitFor(() -> listView.getAdapter().getCount() == 3);
        shadowOf(listView).performItemClick(0);
        shadowOf(maps).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        // With a start chosen, MapsActivity starts the wayfinding screen, and its Intent is built
        // into an activity here.
        Intent wayfinding = shadowOf(maps).getNextStartedActivity();
        WayfindingMapFragmentActivity activity = Robolectric.buildActivity(WayfindingMapFragmentActivity.class,
                wayfinding).setup().get();
        final GoogleMap wayMap = map(activity);
        waitFor(() -> wayMap.getPolylines().size() == 1);
        assertEquals("Aurora Labs", text(activity, R.id.wayfinding_map_from_booth));
        assertEquals("Beacon Works", text(activity, R.id.wayfinding_map_to_booth));
        // There are two polygons, and two markers for the start and the end of the route.
        assertEquals(2, wayMap.getPolygons().size());
        assertEquals(2, wayMap.getMarkers().size());
        // from the start marker to the end marker, turning round Cobalt Systems' long stand in between
        final List<LatLng> path = wayMap.getPolylines().get(0).getPoints();
        // More than two points means the route bends instead of running straight.
        assertTrue(path.size() > 2);
        // Marker 0 is the start and marker 1 the end; they are matched against the polyline's
        // first and last points.
        assertSamePlace(wayMap.getMarkers().get(0).getPosition(), path.get(0));
        assertSamePlace(wayMap.getMarkers().get(1).getPosition(), path.get(path.size() - 1));

        activity.findViewById(R.id.icn_cancel_route_xsmaller).performClick();
        // The swap redraws a single polyline that now begins, compared with equals, where the old
        // one ended.
        waitFor(() -> wayMap.getPolylines().size() == 1 && wayMap.getPolylines().get(0).getPoints().get(0)
                .equals(path.get(path.size() - 1)));
        assertEquals("Beacon Works", text(activity, R.id.wayfinding_map_from_booth));
        assertEquals("Aurora Labs", text(activity, R.id.wayfinding_map_to_booth));

        // Cancelling the route finishes the screen.
        activity.findViewById(R.id.btn_cancel_route_bottom).performClick();
        assertTrue(activity.isFinishing());
    }
}
