/*
 * Hosts SessionFileLinksListFragment inside the navigation drawer shell and hands it the item id
 * under "ARGS" and the session id as its arguments.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * Shows all the files and links of a session.
 */
public class SessionFileLinksListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context, String itemId, String sessionId) {
        Intent intent = new Intent(context, SessionFileLinksListFragmentActivity.class);
        intent.putExtra("ARGS", itemId);
        intent.putExtra("sessionId", sessionId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new SessionFileLinksListFragment();
        // Every extra is copied, so any other extra on the starting intent also reaches the
        // fragment.
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        return fragment;
    }
}
