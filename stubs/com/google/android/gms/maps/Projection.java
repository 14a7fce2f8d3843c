// Stand-in for the Google Maps SDK's Projection (Play services maps draws only inside Google Play services): Web
// Mercator over a snapshot of the camera and the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Width of the whole world at zoom 0, in dp (one 256 dp tile). */
    static final double WORLD_SIZE = 256d;

    private final CameraPosition mCamera;
    private final int mWidthPx;
    private final int mHeightPx;
    private final float mDensity;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        mCamera = camera;
        mWidthPx = widthPx;
        mHeightPx = heightPx;
        mDensity = density;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = Math.pow(2, mCamera.zoom) * mDensity;
        double halfWidth = Math.min(mWidthPx / 2d / scale, WORLD_SIZE / 2 * 0.999999);
        double halfHeight = mHeightPx / 2d / scale;
        double x = worldX(mCamera.target.longitude);
        double y = worldY(mCamera.target.latitude);
        return new VisibleRegion(new LatLngBounds(fromWorld(x - halfWidth, y + halfHeight),
                fromWorld(x + halfWidth, y - halfHeight)));
    }

    static double worldX(double longitude) {
        return (longitude + 180d) / 360d * WORLD_SIZE;
    }

    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }

    static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD_SIZE))));
        return new LatLng(latitude, x / WORLD_SIZE * 360d - 180d);
    }
}
