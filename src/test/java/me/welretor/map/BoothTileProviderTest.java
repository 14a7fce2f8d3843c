package me.welretor.map;

import android.app.Application;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;

import me.welretor.StateManager;
import me.welretor.TestSupport;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.map.BoothTileProvider;
import me.welretor.ui.map.ResolutionTileManager;

import static me.welretor.map.MapTestSupport.logIn;
import static me.welretor.map.MapTestSupport.map;
import static me.welretor.map.MapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The floor-plan tiles of the map's levels, fetched from the server by the tile provider: the high resolution
 * ones on this (xhdpi) screen first, the plain ones when a level has no others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BoothTileProviderTest {

    /** The start zoom: the map's maximum, 21, less the plan's 4 zoom levels; the plan fills one tile there. */
    private static final int START_ZOOM = 17;
    private static final int PLAN = 1 << 16;

    @BeforeClass
    public static void startServer() throws Exception {
        MapTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    private static int pngWidth(byte[] png) {
        return ByteBuffer.wrap(png, 16, 4).getInt();
    }

    @Test
    public void mapFetchesTheFloorPlanTilesOfItsLevel() throws Exception {
        logIn();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
                MapsActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        final GoogleMap map = map(activity);
        waitFor(() -> map.getTileOverlays().size() == 1);
        TileProvider tiles = map.getTileOverlays().get(0).getTileProvider();

        assertEquals(512, pngWidth(tiles.getTile(PLAN, PLAN, START_ZOOM).data));
        assertEquals(512, pngWidth(tiles.getTile(2 * PLAN + 1, 2 * PLAN + 1, START_ZOOM + 1).data));
        // west of the plan there is nothing to fetch
        assertSame(TileProvider.NO_TILE, tiles.getTile(PLAN - 1, PLAN, START_ZOOM));
    }

    @Test
    public void tileUrlsFollowThePlanAndFallBackToPlainTiles() throws Exception {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        String hallB = StateManager.getMapLevels(app).get(1).getBaseUrl();
        BoothTileProvider tiles = new BoothTileProvider(START_ZOOM, "level2", new ResolutionTileManager(app));
        tiles.setBaseTileUrl(hallB);

        assertEquals(hallB + "_0_0_0_512.png", tiles.getTileUrl(PLAN, PLAN, START_ZOOM).toString());
        assertEquals(hallB + "_2_3_1_512.png", tiles.getTileUrl(4 * PLAN + 3, 4 * PLAN + 1, START_ZOOM + 2).toString());
        // past the plan's last tile of a zoom level, or past its zoom levels
        assertNull(tiles.getTileUrl(2 * PLAN + 2, 2 * PLAN, START_ZOOM + 1));
        assertNull(tiles.getTileUrl(PLAN, PLAN, START_ZOOM + 5));

        // Hall B has no 512 tiles on the server: the plain one is fetched instead
        assertEquals(256, pngWidth(tiles.getTile(PLAN, PLAN, START_ZOOM).data));
        // and a level the server has no tiles for gives none
        BoothTileProvider unknown = new BoothTileProvider(START_ZOOM, "level9", new ResolutionTileManager(app));
        unknown.setBaseTileUrl(hallB.replace("level2", "level9"));
        assertSame(TileProvider.NO_TILE, unknown.getTile(PLAN, PLAN, START_ZOOM));
    }
}
