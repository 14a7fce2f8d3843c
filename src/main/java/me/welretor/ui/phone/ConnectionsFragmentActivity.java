/*
 * Opens the connections tabs for one user: the user id travels as the ARGS extra and is read back
 * in onCreatePane to build the ConnectionsTabFragment.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ConnectionsTabFragment;

/**
 * Shows the followers and followings of the user in ARGS.
 */
public class ConnectionsFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createConnectionsActivityIntent(String userId, Context context) {
        return new Intent(context, ConnectionsFragmentActivity.class).putExtra(BaseFragment.ARGS, userId);
    }

    @Override
    protected Fragment onCreatePane() {
        // A missing ARGS extra gives a null user id here.
        return ConnectionsTabFragment.createInstance(getIntent().getStringExtra(BaseFragment.ARGS), 0);
    }
}
