/*
 * Lists the user's favourite items and reloads when the user-context cache changes. The cache
 * listener is registered in onCreate and removed in onDestroy, and each cache update restarts the
 * loader. createCursorLoader reads the favourite ids again on every restart, runs an agenda query
 * ordered by start date and an item-list query ordered by name, and merges the two with the agenda
 * rows first.
 */
package me.welretor.ui.bookmarks;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import java.util.List;

import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The user's bookmarks (favourite items): the sessions by time, then the other items by name; a tap opens the item.
 */
public class BookmarksListFragment extends BaseItemsListFragment implements UserContextCacheListener {

    private static final int BOOKMARKS_LOADER_ID = 1400;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserContextCacheImpl.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        UserContextCacheImpl.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void userContextCacheUpdated() {
        // The loader is restarted only while the fragment is attached; a detached fragment has no
        // usable loader manager.
        if (isAdded()) {
            getLoaderManager().restartLoader(getLoaderIdentifier(), null, this);
        }
    }

    @Override
    protected int getLoaderIdentifier() {
        return BOOKMARKS_LOADER_ID;
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        final List<String> ids = UserContextCacheImpl.getInstance().getFavoriteItemIds();
        // With no favourites, the id list gets the single entry "0", so neither URI is built from
        // an empty list.
        if (ids.isEmpty()) {
            ids.add("0");
        }
        return new CursorLoader(getActivity(), ItemTable.buildItemListUri(ids), UtilCursor.IItemsQuery.PROJECTION,
                null, null, "items.name") {
            @Override
            public Cursor loadInBackground() {
                // Runs the outer loader's query: the item-list URI ordered by items.name.
                Cursor items = super.loadInBackground();
                Cursor sessions = getContext().getContentResolver().query(ItemTable.buildAgendaItemListUri(ids),
                        UtilCursor.IItemsQuery.PROJECTION, null, null, "items.start_date");
                // The MergeCursor puts the session rows before the item rows, each set in its own
                // order.
                return new MergeCursor(new Cursor[]{sessions, items});
            }
        };
    }

    @Override
    public String getViewTrackerConstant() {
        return "bookmarks";
    }
}
