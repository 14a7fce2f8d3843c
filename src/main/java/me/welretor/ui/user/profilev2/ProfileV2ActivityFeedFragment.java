package me.welretor.ui.user.profilev2;

import android.support.v7.app.ActionBar;

import me.welretor.ui.ActivityFeedFragment;

/**
 * The posts of the user shown on a profile (ARGS: the user's URI); the profile offers no new post button.
 */
public class ProfileV2ActivityFeedFragment extends ActivityFeedFragment {

    /** The profile around the feed titles the screen with the person: the feed keeps that title. */
    @Override
    protected String getActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        // ProfileV2Fragment sets the title to the person's name when its user loads. This returns
        // null when there is no action bar or no title yet.
        return actionBar != null && actionBar.getTitle() != null ? actionBar.getTitle().toString() : null;
    }
}
