// Stand-in for the Google Maps SDK's CameraUpdate (Play services maps draws only inside Google Play services): a camera
// move, worked out against the map's camera and size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
