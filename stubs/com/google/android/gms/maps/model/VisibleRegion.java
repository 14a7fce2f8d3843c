// Stand-in for the Google Maps SDK's VisibleRegion (Play services maps draws only inside Google Play services).
package com.google.android.gms.maps.model;

/**
 * Holds only the bounds. The Google Maps VisibleRegion also gives four corner points.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
