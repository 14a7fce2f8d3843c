/*
 * Hosts a new PhotoFeedFragment as the single pane of the navigation-drawer base activity.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.photofeed.PhotoFeedFragment;

/**
 * Shows the photo feed.
 */
public class PhotoFeedFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new PhotoFeedFragment();
    }
}
