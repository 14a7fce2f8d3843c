// Stand-in for the Google Maps SDK's OnMapReadyCallback (Play services maps draws only inside Google Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
