package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.SubjectListFragment;

/**
 * Hosts {@link SubjectListFragment}: the lists of a subject (ARGS), also as the item picker of a new post.
 */
public class SubjectListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        // Each call returns a new fragment; the list reads what it shows from its own ARGS.
        return new SubjectListFragment();
    }
}
