/*
 * Hosts AboutFragment as the single pane of a navigation drawer screen; createIntent gives the
 * intent that opens it, with no extras.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Shows what the event is about (the about route).
 */
public class AboutConfirmationFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutConfirmationFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new AboutFragment();
    }
}
