// Stand-in for the Google Maps SDK's TileProvider (Play services maps draws only inside Google Play services).
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned when there is no tile at a place. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
