package me.welretor.ui.map;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Chooses the floor-plan tiles for the screen: 512 pixel tiles (the "_512" images) on high
 * density screens, 256 pixel tiles elsewhere. The plan has the same zoom levels in both.
 */
public class ResolutionTileManager {

    private static final int TILE_SIZE = 256;
    private static final int HIGH_RESOLUTION_TILE_SIZE = 512;
    private static final int NUMBER_OF_ZOOM_LEVELS = 4;

    private final boolean mHighResolution;

    public ResolutionTileManager(Context context) {
        mHighResolution = context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public int getTileSize() {
        return mHighResolution ? HIGH_RESOLUTION_TILE_SIZE : TILE_SIZE;
    }

    public int getNumberOfZoomLevels() {
        return NUMBER_OF_ZOOM_LEVELS;
    }

    public String getImageUrlSuffix() {
        return mHighResolution ? "_" + HIGH_RESOLUTION_TILE_SIZE : "";
    }
}
