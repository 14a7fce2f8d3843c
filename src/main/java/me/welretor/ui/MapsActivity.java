package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.map.MapsFragment;

/**
 * The venue map, opened on the booth of the item given as ARGS, if any.
 */
public class MapsActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("ARGS", itemId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return MapsFragment.createInstance(getIntent().getStringExtra("ARGS"));
    }
}
