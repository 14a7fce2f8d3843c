/*
 * Inflates the venue_map layout through BaseMapFragment, then places a new DDSupportMapFragment in
 * its map_container and registers itself as that fragment's map-created listener.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.ui.map.BaseMapFragment;
import me.welretor.ui.map.DDSupportMapFragment;

/**
 * The plain venue map (the USE_OLD_MAP setting): the floor plan of the first level, without booths.
 */
public class VenueMapFragment extends BaseMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        DDSupportMapFragment supportMapFragment = new DDSupportMapFragment();
        supportMapFragment.setMapCreatedListner(this);
        // replace, not add: any fragment already in the container is swapped out instead of
        // stacked under a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, supportMapFragment).commit();
        return view;
    }

    @Override
    protected int getLayoutIdToInflate() {
        return R.layout.venue_map;
    }
}
