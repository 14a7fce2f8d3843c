/*
 * Asks for the map as soon as the hosting activity exists and passes it on to a single listener.
 * setMapCreatedListner must be called before the map is ready, since a ready map that finds no
 * listener is not handed over later.
 */
package me.welretor.ui.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment that tells its listener when its map is ready.
 */
public class DDSupportMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    public interface OnMapCreatedListener {
        void onMapCreated(GoogleMap googleMap);
    }

    private OnMapCreatedListener mMapCreatedListener;

    public void setMapCreatedListner(OnMapCreatedListener mapCreatedListener) {
        mMapCreatedListener = mapCreatedListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment is its own callback, so onMapReady below receives the map.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mMapCreatedListener != null) {
            mMapCreatedListener.onMapCreated(googleMap);
        }
    }
}
