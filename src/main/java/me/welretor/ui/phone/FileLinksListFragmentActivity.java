/*
 * Launches the files-and-links screen for a list, whose id createIntent stores under the literal
 * key "ARGS"; the pane is a FileLinksListFragment created with no arguments of its own.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.FileLinksListFragment;

/**
 * Shows the files and links of a topic (list).
 */
public class FileLinksListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context, String listId) {
        Intent intent = new Intent(context, FileLinksListFragmentActivity.class);
        intent.putExtra("ARGS", listId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new FileLinksListFragment();
    }
}
