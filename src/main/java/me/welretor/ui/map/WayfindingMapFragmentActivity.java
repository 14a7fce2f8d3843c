/*
 * Shows the path between two booths. createIntent puts both booths, a list of all the booths and
 * the level id into extras. onCreate reads them back and adds a WayfindingMapFragment only when
 * the activity is first created; after a re-creation, the fragment manager restores the existing
 * fragment.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Shows the walking path between two booths of a level.
 */
public class WayfindingMapFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, ExhibitorBooth fromBooth, ExhibitorBooth toBooth,
            Collection<ExhibitorBooth> allBooths, String levelId) {
        Intent intent = new Intent(context, WayfindingMapFragmentActivity.class);
        intent.putExtra(WayfindingMapFragment.FROM_BOOTH_KEY, fromBooth);
        intent.putExtra(WayfindingMapFragment.TO_BOOTH_KEY, toBooth);
        // Copied into an ArrayList because putExtra needs a Serializable value and a Collection
        // need not be one.
        intent.putExtra(WayfindingMapFragment.ALL_BOOTHS_KEY, new ArrayList<>(allBooths));
        intent.putExtra(WayfindingMapFragment.LEVEL_ID_KEY, levelId);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Booths read back from the extras are copies whose MapPositionProvider is null,
            // because that field is transient.
            WayfindingMapFragment fragment = WayfindingMapFragment.createInstance(
                    (ExhibitorBooth) intent.getSerializableExtra(WayfindingMapFragment.FROM_BOOTH_KEY),
                    (ExhibitorBooth) intent.getSerializableExtra(WayfindingMapFragment.TO_BOOTH_KEY),
                    (ArrayList<ExhibitorBooth>) intent.getSerializableExtra(WayfindingMapFragment.ALL_BOOTHS_KEY),
                    intent.getStringExtra(WayfindingMapFragment.LEVEL_ID_KEY));
            // replace rather than add, so the container holds only this fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
        }
    }
}
