// Stand-in for the Google Maps SDK's TileOverlay (Play services maps draws only inside Google Play services): a tile
// layer that the GoogleMap stand-in keeps until it is removed; nothing is drawn, so no tile is fetched or cached.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<TileOverlay> mMapTileOverlays;
    private final TileProvider mTileProvider;
    private boolean mVisible = true;

    /** Made by GoogleMap.addTileOverlay; mapTileOverlays is the map's list that holds it. */
    public TileOverlay(List<TileOverlay> mapTileOverlays, TileOverlayOptions options) {
        mMapTileOverlays = mapTileOverlays;
        mTileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void clearTileCache() {
        // no tiles are fetched, so there is no cache to clear
    }

    public void remove() {
        mMapTileOverlays.remove(this);
    }
}
