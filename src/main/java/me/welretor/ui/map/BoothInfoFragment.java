/*
 * Shows the exhibitor's name at once and fills in its description when a CursorLoader has read it.
 * createInstance puts the item id and name into the arguments. onCreateView shows the name and
 * keeps the description view. onActivityCreated starts the loader, onCreateLoader queries the
 * item's URI, and onLoadFinished writes the result into that view. The arguments must be set
 * before the fragment is shown, because both onCreateView and onCreateLoader read them.
 */
package me.welretor.ui.map;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;

/**
 * The exhibitor of the selected booth, in the booth panel.
 */
public class BoothInfoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The arguments' keys, shared by createInstance and the readers in onCreateView and
     * onCreateLoader.
     */
    private static final String ITEM_ID_KEY = "itemId";
    private static final String ITEM_NAME_KEY = "itemName";
    /**
     * The loader manager keeps the loader under this id, so initLoader reconnects to the same
     * loader when the fragment is created again instead of starting a new query.
     */
    private static final int ITEM_LOADER_ID = 1406;

    private TextView mDescriptionText;

    public static BoothInfoFragment createInstance(String itemId, CharSequence itemName) {
        BoothInfoFragment fragment = new BoothInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID_KEY, itemId);
        bundle.putCharSequence(ITEM_NAME_KEY, itemName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booth_info, container, false);
        ((TextView) view.findViewById(R.id.booth_info_name)).setText(getArguments().getCharSequence(ITEM_NAME_KEY));
        mDescriptionText = (TextView) view.findViewById(R.id.booth_info_description);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreateView, so that getActivity(), which onCreateLoader
        // passes to the CursorLoader, is available.
        getLoaderManager().initLoader(ITEM_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection asks for the description column only, so onLoadFinished reads it at
        // column index 0.
        return new CursorLoader(getActivity(), ItemTable.buildItemUri(getArguments().getString(ITEM_ID_KEY)),
                new String[]{ItemTable.DESCRIPTION}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor, or one with no rows, leaves the description as the layout set it.
        if (data != null && data.moveToFirst()) {
            mDescriptionText.setText(data.getString(0));
        }
    }

    /**
     * The description is copied out of the cursor as a String, so no view holds the cursor and
     * there is nothing to clear here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
