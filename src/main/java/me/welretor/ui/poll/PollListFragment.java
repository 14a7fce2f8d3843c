/*
 * Lists the event's global polls by question. A cursor loader over the global poll URI feeds a
 * one-line SimpleCursorAdapter, ServerApi.getGlobalPolls fetches the polls from the server, and a
 * tap opens PollFragmentActivity for the tapped poll's id.
 */
package me.welretor.ui.poll;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.PollTable;
import me.welretor.ui.BaseListFragment;

/**
 * The event's global polls (those of no session), fetched from the event API; a tap opens the poll.
 */
public class PollListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{PollTable.QUESTION}, new int[]{android.R.id.text1}, 0);
        getAbsListView().setAdapter(mAdapter);
        ((TextView) mEmptyView).setText(R.string.nothing_here_);
        getLoaderManager().initLoader(0, null, this);
        ServerApi.getGlobalPolls(getReceiver());
    }

    @Override
    public void onListItemClick(AbsListView listView, View view, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        // The column at index 1 is POLL_ID, as set by the loader's projection; a position the
        // cursor cannot reach opens nothing.
        if (cursor.moveToPosition(position)) {
            startActivity(PollFragmentActivity.createIntent(getActivity(), cursor.getString(1)));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id comes first because a cursor adapter needs a column named _id; POLL_ID must stay
        // second for the click handler.
        return new CursorLoader(getActivity(), PollTable.GLOBAL_POLL_URI, new String[]{"_id", PollTable.POLL_ID, PollTable.QUESTION},
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves closing the previous cursor to the loader.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
