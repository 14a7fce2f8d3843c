/*
 * Shows the error screen for a route: createIntent stores the route under ARGS, and onCreatePane
 * passes all extras to a new MicroAppErrorFragment as its arguments.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.MicroAppErrorFragment;

/**
 * Shown for a route that the app cannot open (ARGS: the route).
 */
public class MicroAppErrorFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context, String route) {
        Intent intent = new Intent(context, MicroAppErrorFragmentActivity.class);
        intent.putExtra(BaseFragment.ARGS, route);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new MicroAppErrorFragment();
        // Because the whole extras bundle is passed, the fragment finds the route under the same
        // ARGS key.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
