/*
 * Lists the question of each poll tied to one session and opens the poll that is tapped. A
 * CursorLoader queries the poll table for the item id passed in the "ARGS" argument from
 * createInstance. The loader callbacks hand its cursor to a SimpleCursorAdapter, and the click
 * handler reads that cursor back by position.
 */
package me.welretor.ui.agenda.details;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.db.tables.PollTable;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.poll.PollViewModelList;

/**
 * The Polls tab of a session: the questions of its polls; a tap opens the poll.
 */
public class SessionPollListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int POLL_LOADER_ID = 0;

    private SimpleCursorAdapter mAdapter;

    public static SessionPollListFragment createInstance(String itemId) {
        SessionPollListFragment fragment = new SessionPollListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARGS", itemId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor; onLoadFinished supplies one. Only the poll_question
        // column is shown, in the single text line.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{"poll_question"}, new int[]{android.R.id.text1}, 0);
        setListAdapter(mAdapter);
        setEmptyText(getString(R.string.nothing_here_));
        getLoaderManager().initLoader(POLL_LOADER_ID, null, this);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        // Reads the adapter's current cursor. Column 1 is the first column of
        // PollQuery.PROJECTION, because index 0 holds the added _id.
        if (cursor.moveToPosition(position)) {
            startActivity(PollFragmentActivity.createIntent(getActivity(), cursor.getString(1)));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[PollViewModelList.PollQuery.PROJECTION.length + 1];
        // CursorAdapter needs a column named _id, so the SQLite rowid is aliased to it and the
        // query's own columns shift one place right: a three-column projection becomes four
        // columns.
        projection[0] = "rowid as _id";
        System.arraycopy(PollViewModelList.PollQuery.PROJECTION, 0, projection, 1, PollViewModelList.PollQuery.PROJECTION.length);
        return new CursorLoader(getActivity(), PollTable.buildPollForItemIdUri(getArguments().getString("ARGS")),
                projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its reference before the loader closes the old cursor.
        mAdapter.swapCursor(null);
    }
}
