/*
 * Lists a subject's lists from the provider, sorted by their sort order and then by name, with no
 * sections, search or sync. getIntentArgs reads the subject id and the update flag, the loader
 * queries with that id, and a tap starts HyveItemsWithTimingsFragmentActivity for the tapped list.
 * In update mode that activity is started for a result, and an OK result is passed up as this
 * host's result before the host finishes.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.tables.ListTable;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;

/**
 * The lists of a subject (ARGS: the subject id); a tap shows the list's items. Started with "isUpdate" (the item
 * picker of a new post) the item picked in the list is returned as the host's result.
 */
public class SubjectListFragment extends AbstractListView {

    private static final int LISTS_LOADER_ID = 1;
    private static final int SELECT_ITEM = 1;
    /**
     * Index 1 is the list id passed on as ARGS, and index 2 is the name that is shown and passed
     * as TITLE. "_id" is the column that CursorAdapter requires.
     */
    private static final String[] PROJECTION = {"_id", ListTable.LIST_ID, ListTable.NAME};

    private String mSubjectId;
    private boolean mIsUpdate;

    @Override
    protected void getIntentArgs() {
        mSubjectId = getIntent().getStringExtra(ARGS);
        mIsUpdate = getIntent().getBooleanExtra(HyveItemsWithTimingsFragmentActivity.IS_UPDATE_KEY, false);
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // Lists with equal sort order fall back to alphabetical order by name.
        return new CursorLoader(getActivity(), ListTable.buildListsBySubjectUri(mSubjectId), PROJECTION, null, null,
                ListTable.SORT_ORDER + ", " + ListTable.NAME);
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false);
        // Rows show only the name, so the details part is hidden once, when the view is created.
        view.findViewById(R.id.item_list_row_details).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.item_list_row_name)).setText(cursor.getString(2));
    }

    @Override
    protected void onItemSelection(AbsListView listView, View view, int position, long id) {
        Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
        // If there is no row at that position, the tap is ignored.
        if (cursor == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), HyveItemsWithTimingsFragmentActivity.class);
        intent.putExtra(ARGS, cursor.getString(1));
        intent.putExtra(TITLE, cursor.getString(2));
        if (mIsUpdate) {
            // The flag is passed on so the next screen also runs in update mode.
            intent.putExtra(HyveItemsWithTimingsFragmentActivity.IS_UPDATE_KEY, true);
            startActivityForResult(intent, SELECT_ITEM);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_ITEM && resultCode == Activity.RESULT_OK) {
            // The picked item's data goes to whatever started this host, and finishing closes the
            // picker as soon as the pick is made.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    protected int getLoaderIdentifier() {
        return LISTS_LOADER_ID;
    }

    @Override
    protected int getHeaderLayout() {
        return 0;
    }

    @Override
    protected int getGroupColumn() {
        return -1;
    }

    @Override
    protected boolean isSearch() {
        // With isSearch false, onActivityCreated always calls triggerDataSync, which does nothing
        // here.
        return false;
    }

    @Override
    protected void goSearch() {
    }

    @Override
    protected void triggerDataSync() {
    }
}
