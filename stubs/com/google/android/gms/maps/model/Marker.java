// Stand-in for the Google Maps SDK's Marker (Play services maps draws only inside Google Play services): a marker that
// the GoogleMap stand-in keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mMapMarkers;
    private final BitmapDescriptor mIcon;
    private final String mTitle;
    private LatLng mPosition;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's list that holds it. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
