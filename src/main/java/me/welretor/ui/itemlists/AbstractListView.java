/*
 * Runs a list fragment over one cursor loader. onCreate reads the subclass's arguments and builds
 * the adapter. onCreateView attaches headers and the adapter. onActivityCreated hides the list,
 * starts the loader and, on screens other than search, a data sync. Each loaded cursor is swapped
 * into the adapter, which hands row creation and binding back to the subclass. Rows are grouped
 * into sections only when both the adapter and the subclass allow it. The search and refresh menu
 * items call the subclass's goSearch and triggerDataSync.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.ui.BaseListFragment;
import me.welretor.views.AdapterConfig;
import me.welretor.views.CursorSectionAdapter;

/**
 * A list of the rows of one cursor loader, optionally in sections. Subclasses give the loader, the rows' views,
 * what a tap does, the search and the sync.
 */
public abstract class AbstractListView extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This is the index of the first name in UtilCursor.IUserDetailsQuery. User lists must be
     * queried with that layout for the section fallback below to read the right column.
     */
    private static final int USER_FIRST_NAME_COLUMN = 7;

    private CursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read before the adapter is built, because createCursorAdapter asks the
        // subclass for its header layout and group column, which may depend on them.
        getIntentArgs();
        mAdapter = createCursorAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AbsListView listView = getAbsListView();
        if (listView instanceof ListView) {
            // Headers are added before setAdapter, which older ListView versions require.
            addHeader((ListView) listView);
        }
        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list stays hidden until onLoadFinished delivers a cursor.
        setListShown(false);
        // initLoader reuses an existing loader with this id, so a recreated view gets the cursor
        // already loaded instead of starting a new query.
        getLoaderManager().initLoader(getLoaderIdentifier(), null, this);
        // Search screens start no sync.
        if (!isSearch()) {
            triggerDataSync();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            goSearch();
            return true;
        } else if (item.getItemId() == R.id.menu_refresh) {
            triggerDataSync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The intent of the host activity, with this fragment's arguments as extras.
     */
    protected Intent getIntent() {
        // The activity's intent is copied, so adding extras never changes it. With no activity or
        // no intent, an empty intent is used.
        Intent intent = getActivity() != null && getActivity().getIntent() != null
                ? new Intent(getActivity().getIntent()) : new Intent();
        if (getArguments() != null) {
            // putExtras overwrites keys that are already present, so a fragment argument wins over
            // an activity extra of the same name.
            intent.putExtras(getArguments());
        }
        return intent;
    }

    public CursorAdapter getAbstractAdapter() {
        return mAdapter;
    }

    protected CursorAdapter createCursorAdapter() {
        // The adapter starts without a cursor; onLoadFinished supplies one.
        return new CustomCursorAdapter(getActivity(), null, getHeaderLayout(), getGroupColumn());
    }

    /**
     * Adds header views to the list, before its adapter is set.
     */
    public void addHeader(ListView listView) {
    }

    @Override
    public void onListItemClick(AbsListView listView, View view, int position, long id) {
        onItemSelection(listView, view, position, id);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor, unlike changeCursor, does not close the old cursor and leaves that to the
        // loader that owns it.
        mAdapter.swapCursor(cursor);
        // The loader can deliver after the fragment is detached, when the list view no longer
        // exists.
        if (isAdded()) {
            setListShown(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here stops the adapter from reading one that the loader is about to
        // close.
        mAdapter.swapCursor(null);
    }

    public abstract boolean isSectionEnabled();

    protected abstract CursorLoader createCursorLoader(int id, Bundle args);

    protected abstract int getLoaderIdentifier();

    protected abstract int getHeaderLayout();

    protected abstract int getGroupColumn();

    protected abstract void getIntentArgs();

    protected abstract View newViewImpl(Context context, Cursor cursor, ViewGroup parent);

    protected abstract void getViewImpl(View view, Context context, Cursor cursor);

    protected abstract void onItemSelection(AbsListView listView, View view, int position, long id);

    protected abstract boolean isSearch();

    protected abstract void goSearch();

    protected abstract void triggerDataSync();

    /**
     * The list's adapter: rows come from the fragment's newViewImpl/getViewImpl, sections from the group column.
     */
    public class CustomCursorAdapter extends CursorSectionAdapter implements AdapterConfig {

        private boolean mIsUser;

        public CustomCursorAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn) {
            this(context, cursor, headerLayout, groupColumn, false);
        }

        public CustomCursorAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn, boolean autoRequery) {
            super(context, cursor, headerLayout, groupColumn, autoRequery);
        }

        @Override
        public void setIsUser(boolean isUser) {
            mIsUser = isUser;
            // Section titles depend on mIsUser, so they are recomputed at once.
            refreshSections();
        }

        @Override
        protected boolean isSectionEnabled() {
            // Sections appear only when the adapter's own setting and the fragment's both allow
            // them; SubjectListFragment returns false, so its list stays flat.
            return super.isSectionEnabled() && AbstractListView.this.isSectionEnabled();
        }

        /**
         * Users without a last name are filed under their first name.
         */
        @Override
        protected String getSectionTitle(Cursor cursor) {
            String title = super.getSectionTitle(cursor);
            // With mIsUser set, a row whose section title comes back as "#" is filed under the
            // initial that getInitial takes from its first name. Any other title, and any row in a
            // list that is not a user list, keeps the parent's title.
            return mIsUser && "#".equals(title) ? getInitial(cursor.getString(USER_FIRST_NAME_COLUMN)) : title;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return newViewImpl(context, cursor, parent);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            getViewImpl(view, context, cursor);
        }
    }
}
