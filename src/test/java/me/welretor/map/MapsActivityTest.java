/*
 * Each test logs in the map event's attendee, builds MapsActivity or the exhibitor list, and waits
 * through MapTestSupport until the server's booths have reached the map or the list. Markers are
 * matched by their titles, the exhibitor names, and the panel, levels and tile overlays are read
 * back from the activity's views and its GoogleMap. Waits on the panel's state use the waitFor
 * variant that draws the window, since the sliding panel moves on only as its window is drawn. The
 * one test that changes a booth on the server puts it back in finally, so the other tests of the
 * class see the data file's booths.
 */
package me.welretor.map;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.api.ServerApi;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.BoothTable;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.map.ExhibitorBooth;
import me.welretor.ui.map.MapsExhibitorListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

import static me.welretor.map.MapTestSupport.logIn;
import static me.welretor.map.MapTestSupport.map;
import static me.welretor.map.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing the venue map: the booths of a level from the server as markers, the level picker, a tapped booth's
 * panel, the map opened for an item, and the exhibitor list.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MapTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    /**
     * Titles in the order the map returns its markers; used both for checks and for failure
     * messages.
     */
    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * The first marker with exactly this title; when none matches, the AssertionError lists every
     * title so the failure shows what the map held.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    /**
     * Counts the booths the app's content provider holds for the level, which shows a refresh
     * reached the database before the map redraws; try-with-resources closes the cursor.
     */
    private static int boothsOnLevel(MapsActivity activity, String levelId) {
        try (Cursor booths = activity.getContentResolver().query(BoothTable.buildBoothByLevelId(levelId),
                ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, null, null, null)) {
            return booths.getCount();
        }
    }

    private static SlidingUpPanelLayout.PanelState panelState(MapsActivity activity) {
        return ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState();
    }

    private static String text(MapsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Overlays are indexed in the order they were added: 0 is the level shown first, later ones
     * are levels picked since.
     */
    private static boolean visible(GoogleMap map, int overlay) {
        return map.getTileOverlays().get(overlay).isVisible();
    }

    @Test
    public void browseTheLevelsAndOpenATappedBooth() throws Exception {
        logIn();
        final MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
                MapsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        final GoogleMap map = map(activity);

        // the booths are fetched from the server; Hall A's four exhibitors are on the map over Hall A's tiles
        waitFor(() -> map.getMarkers().size() == 4);
        // containsAll ignores the markers' order.
        assertTrue(titles(map).containsAll(List.of("Aurora Labs", "Beacon Works", "Cobalt Systems", "Delta Print")));
        // No base map is drawn, only the floor-plan tiles.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertEquals(1, map.getTileOverlays().size());

        // tapping a booth highlights it and opens its panel
        map.performMarkerClick(marker(map, "Beacon Works"));
        // ANCHORED is the half-open state the panel takes when a booth is tapped.
        waitFor(activity, () -> panelState(activity) == SlidingUpPanelLayout.PanelState.ANCHORED);
        assertEquals("Beacon Works", text(activity, R.id.maps_booth_header_name));
        assertEquals("Hall A · Booth A2", text(activity, R.id.maps_booth_header_location));
        // The highlighted booth is drawn as a single polygon.
        assertEquals(1, map.getPolygons().size());
        // The booth's description arrives after the header, so it is waited for on its own.
        waitFor(() -> text(activity, R.id.booth_info_description).equals("Signals"));
        // its bookmark and its exhibitor's profile
        activity.findViewById(R.id.maps_booth_header_bookmark).performClick();
        // Bookmarking Beacon Works' booth marks item 102 as a favourite, once the save completes.
        waitFor(() -> UserContextCacheImpl.getInstance().isFavorite("102"));
        activity.findViewById(R.id.maps_booth_header_action_view_profile).performClick();
        assertEquals(ItemDetailsFragmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a tap on the map folds the panel, a second one closes it
        map.performMapClick(new LatLng(0, 0));
        waitFor(activity, () -> panelState(activity) == SlidingUpPanelLayout.PanelState.COLLAPSED);
        map.performMapClick(new LatLng(0, 0));
        waitFor(activity, () -> panelState(activity) == SlidingUpPanelLayout.PanelState.HIDDEN);

        // the level picker shows Hall B: its booth, over its own tiles
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        waitFor(() -> titles(map).equals(List.of("Echo Audio")));
        assertEquals(2, map.getTileOverlays().size());
        assertFalse(visible(map, 0));
        assertTrue(visible(map, 1));
    }

    @Test
    public void boothsRefreshedFromTheServerRedrawTheMap() throws Exception {
        logIn();
        final MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
                MapsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        final GoogleMap map = map(activity);
        waitFor(() -> map.getMarkers().size() == 4);

        // Delta Print's booth moves to Hall B
        JsonObject booth = EventStore.find(EventStore.array(MapTestSupport.sStore.event("e1"), "booths"), "id", "b4");
        booth.addProperty("levelId", "level2");
        try {
            // Fetches the booths again; level1's booth count dropping from 4 to 3 shows the
            // database has the move.
            ServerApi.getBooths();
            waitFor(() -> boothsOnLevel(activity, "level1") == 3);
            // Android tells the observers of booth/level/... of a change of booth/, Robolectric does not: pass it on
            activity.getContentResolver().notifyChange(BoothTable.buildBoothByLevelId("level1"), null);
            // The map redraws with Hall A's other three markers.
            waitFor(() -> titles(map).size() == 3);
            assertFalse(titles(map).contains("Delta Print"));
        } finally {
            // Puts the booth back on level1 so later tests again find four booths in Hall A.
            booth.addProperty("levelId", "level1");
        }
    }

    @Test
    public void mapOpenedForAnItemShowsItsLevelAndBooth() throws Exception {
        logIn();
        final MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
                MapsActivity.createIntent(RuntimeEnvironment.getApplication(), "105")).setup().get();
        final GoogleMap map = map(activity);
        waitFor(activity, () -> panelState(activity) == SlidingUpPanelLayout.PanelState.ANCHORED);
        assertEquals(List.of("Echo Audio"), titles(map));
        // The overlay added last, for the item's level, is visible and the first level's overlay
        // is hidden.
        assertTrue(visible(map, map.getTileOverlays().size() - 1) && !visible(map, 0));
        assertEquals("Echo Audio", text(activity, R.id.maps_booth_header_name));
    }

    @Test
    public void exhibitorListSearchesAndShowsThePickOnTheMap() throws Exception {
        logIn();
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class,
                MapsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        shadowOf(map).clickMenuItem(R.id.menu_maps_exhibitor_list);
        // Robolectric only records the started intent, so the test builds the list activity from
        // it.
        Intent listIntent = shadowOf(map).getNextStartedActivity();
        assertEquals(MapsExhibitorListFragmentActivity.class.getName(), listIntent.getComponent().getClassName());

        final MapsExhibitorListFragmentActivity list = Robolectric.buildActivity(MapsExhibitorListFragmentActivity.class,
                listIntent).setup().get();
        final ListView listView = (ListView) list.findViewById(android.R.id.list);
        // All five exhibitors of both levels are listed before the search narrows them to one.
        waitFor(() -> listView.getAdapter().getCount() == 5);
        ((EditText) list.findViewById(R.id.maps_exhibitor_search)).setText("audio");
        waitFor(() -> listView.getAdapter().getCount() == 1);

        shadowOf(listView).performItemClick(0);
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), shown.getComponent().getClassName());
        // Picking an exhibitor starts MapsActivity with its item id under ARGS, the same id the
        // previous test passes to createIntent, and closes the list.
        assertEquals("105", shown.getStringExtra("ARGS"));
        assertTrue(list.isFinishing());
    }
}
