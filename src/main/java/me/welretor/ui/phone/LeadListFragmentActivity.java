/*
 * Lists the leads of the user's exhibitor and offers a menu action that opens LeadScannerActivity.
 * The fragment binds a cursor loader over the leads table to a two-line list while
 * ServerApi.getLeads asks the server for the leads. The activity's mShowScan flag decides whether
 * the scan action appears, and clearLeadActivityUI turns it off.
 */
package me.welretor.ui.phone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.LeadsTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.LeadScannerActivity;

/**
 * The leads of the user's exhibitor, newest first (the unsynced ones of another user of the device aside), fetched
 * from the event API; the menu scans the next badge.
 */
public class LeadListFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    /**
     * Starts true; nothing in this class sets it back once cleared.
     */
    private boolean mShowScan = true;

    @Override
    protected Fragment onCreatePane() {
        return new LeadListFragment();
    }

    /** Another micro-app takes the pane: the leads' menu goes. */
    public void clearLeadActivityUI() {
        mShowScan = false;
        // Invalidating rebuilds the menu, so onCreateOptionsMenu runs again and now skips the scan
        // item.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mShowScan) {
            menu.add(R.string.scan_badge).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startActivity(new Intent(LeadListFragmentActivity.this, LeadScannerActivity.class));
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    public static class LeadListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

        private SimpleCursorAdapter mAdapter;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // lead_name is the alias computed in the loader's projection, not a table column; the
            // adapter starts with no cursor until the first load arrives.
            mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                    new String[]{"lead_name", LeadsTable.COMPANY}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
            getAbsListView().setAdapter(mAdapter);
            ((TextView) mEmptyView).setText(R.string.nothing_here_);
            // The local loader, the only one with id 0, and the server request both start here.
            getLoaderManager().initLoader(0, null, this);
            ServerApi.getLeads(getReceiver());
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // In SQL, concatenating a null gives null, so a lead missing either name, such as
            // first name "Ana" with no last name, is shown by its lead_user_id instead.
            return new CursorLoader(getActivity(), LeadsTable.CONTENT_URI.buildUpon().appendPath("all_expect_unsynced").build(),
                    new String[]{"_id", "COALESCE(lead_first_name || ' ' || lead_last_name, lead_user_id) AS lead_name",
                            LeadsTable.COMPANY}, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // swapCursor, unlike changeCursor, leaves closing the old cursor to the loader that
            // owns it.
            mAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mAdapter.swapCursor(null);
        }
    }
}
