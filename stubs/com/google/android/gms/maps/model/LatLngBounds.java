// Stand-in for the Google Maps SDK's LatLngBounds (Play services maps draws only inside Google Play services).
package com.google.android.gms.maps.model;

/** A lat/lng rectangle; it crosses the 180th meridian when southwest.longitude > northeast.longitude. */
public final class LatLngBounds {

    /**
     * Unlike the SDK class, which compares bounds by these two corners in equals and hashCode,
     * this stub keeps Object's identity equality and hash.
     */
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double longitude = southwest.longitude <= northeast.longitude
                ? (southwest.longitude + northeast.longitude) / 2
                : (southwest.longitude + northeast.longitude + 360d) / 2;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, longitude);
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
        }
        return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
