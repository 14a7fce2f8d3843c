/*
 * Opens the leaderboard as the single pane of a navigation drawer screen, with nothing passed in
 * the intent.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Shows the leaderboard of the event.
 */
public class LeaderboardActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LeaderboardActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new LeaderBoardFragment();
    }
}
