// Stand-in for the Google Maps SDK's CameraUpdateFactory (Play services maps draws only inside Google Play services).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return newCameraPosition(new CameraPosition(latLng, zoom));
    }

    /** Centres the bounds and takes the largest zoom that shows them whole inside the padding (in pixels). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += Projection.WORLD_SIZE;
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                // A map not yet laid out gets a 1 px area here. Google Maps throws instead.
                double width = Math.max(1, widthPx - 2 * padding) / density;
                double height = Math.max(1, heightPx - 2 * padding) / density;
                double scale = Math.min(width / (east - west), height / (south - north));
                float zoom = (float) (Math.log(scale) / Math.log(2));
                return new CameraPosition(Projection.fromWorld((west + east) / 2, (north + south) / 2), zoom);
            }
        };
    }
}
