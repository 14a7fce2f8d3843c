/*
 * Opens the bookmarks list as the single pane of a navigation drawer screen; the intent carries no
 * arguments, and the list takes none.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.bookmarks.BookmarksListFragment;

/**
 * Shows the user's bookmarks.
 */
public class BookmarksFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, BookmarksFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new BookmarksListFragment();
    }
}
