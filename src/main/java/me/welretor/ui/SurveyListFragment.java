/*
 * Lists the surveys from SurveyTable's content URI through a CursorLoader bound to a
 * SimpleCursorAdapter, and opens StartSurveyFragmentActivity for the tapped row. onActivityCreated
 * builds the adapter first and only then starts loader 0. The loader callbacks swap cursors into
 * the adapter, so the adapter must exist before any load finishes.
 */
package me.welretor.ui;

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
import me.welretor.db.tables.SurveyTable;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The global surveys of the event (micro-app SURVEY); a tap starts one.
 */
public class SurveyListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) mEmptyView).setText(R.string.no_surveys);
        // Starts with a null cursor; rows appear once onLoadFinished swaps one in. NAME and
        // DESCRIPTION fill the row's name and details views.
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_list_row, null,
                new String[]{SurveyTable.NAME, SurveyTable.DESCRIPTION},
                new int[]{R.id.item_list_row_name, R.id.item_list_row_details}, 0);
        getAbsListView().setAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "surveyList";
    }

    @Override
    public void onListItemClick(AbsListView listView, View view, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
        // Column 1 of the loader's ISurveysQuery.PROJECTION is passed as the survey id, with no
        // item or activity id.
        startActivity(StartSurveyFragmentActivity.createIntent(getActivity(), cursor.getString(1), null, null));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), SurveyTable.CONTENT_URI, UtilCursor.ISurveysQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // Shows the list, or its empty view, once data has arrived.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader resets.
        mAdapter.swapCursor(null);
    }
}
