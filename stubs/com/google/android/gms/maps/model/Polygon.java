// Stand-in for the Google Maps SDK's Polygon (Play services maps draws only inside Google Play services): a shape that
// the GoogleMap stand-in keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> mMapPolygons;
    private final List<LatLng> mPoints;
    private final int mFillColor;
    private final int mStrokeColor;

    /** Made by GoogleMap.addPolygon; mapPolygons is the map's list that holds it. */
    public Polygon(List<Polygon> mapPolygons, PolygonOptions options) {
        mMapPolygons = mapPolygons;
        mPoints = new ArrayList<>(options.getPoints());
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void remove() {
        mMapPolygons.remove(this);
    }
}
