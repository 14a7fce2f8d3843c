/*
 * Shows exhibitor booths in a list fed by one CursorLoader whose URI comes from the intent: either
 * the given exhibitor ids, or a name search limited by an optional level and an excluded booth.
 * Each text change restarts the loader, which reads the search field again, and the rows are
 * copied into an ArrayAdapter of ExhibitorBooth. A tap either returns the booth as the result
 * (picking mode, when the level extra is present) or opens it on the map; either way this activity
 * then finishes.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.tables.BoothTable;
import me.welretor.ui.MapsActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * The exhibitors that have a booth, searched by name: all of them, the ones of a cluster, or
 * the ones of a level to pick a wayfinding end from (the pick is returned as
 * {@link MapsFragment#SELECTED_BOOTH_KEY}). Otherwise a tapped exhibitor is shown on the map.
 */
public class MapsExhibitorListFragmentActivity extends BaseFragmentActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXHIBITOR_IDS_KEY = "exhibitorIdsKey";
    private static final int BOOTH_LOADER_ID = 1405;
    private static final String SORT_ORDER = "items.name COLLATE LOCALIZED";

    private ArrayAdapter<ExhibitorBooth> mAdapter;
    private EditText mSearchText;
    /**
     * True only when the intent has the level extra, which the three-argument
     * createMapsExhibitorFragmentIntent sets.
     */
    private boolean mIsPicking;

    public static Intent createMapsExhibitorFragmentIntent(Context context) {
        return new Intent(context, MapsExhibitorListFragmentActivity.class);
    }

    public static Intent createMapsExhibitorFragmentIntent(Context context, ArrayList<String> exhibitorIds) {
        return createMapsExhibitorFragmentIntent(context).putExtra(EXHIBITOR_IDS_KEY, exhibitorIds);
    }

    public static Intent createMapsExhibitorFragmentIntent(Context context, String selectedLevelId,
            String excludedBoothId) {
        return createMapsExhibitorFragmentIntent(context)
                .putExtra(MapsFragment.SELECTED_LEVEL_KEY, selectedLevelId)
                .putExtra(MapsFragment.EXCLUDED_BOOTH_ID_KEY, excludedBoothId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.maps_exhibitor_list, (ViewGroup) findViewById(R.id.root_container));
        mIsPicking = getIntent().hasExtra(MapsFragment.SELECTED_LEVEL_KEY);

        mAdapter = new ArrayAdapter<ExhibitorBooth>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base class fills text1 with the booth's toString. Both lines are then
                // overwritten with the booth's item name and booth name.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getItemName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getBoothName());
                return view;
            }
        };
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBoothClicked(mAdapter.getItem(position));
            }
        });

        mSearchText = (EditText) findViewById(R.id.maps_exhibitor_search);
        // A fixed set of exhibitor ids isn't searched, so the field is hidden, and onCreateLoader
        // then never reads its text.
        mSearchText.setVisibility(getIntent().hasExtra(EXHIBITOR_IDS_KEY) ? View.GONE : View.VISIBLE);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // restartLoader drops the previous loader, so onCreateLoader runs again and builds
                // the URI from the new text.
                getSupportLoaderManager().restartLoader(BOOTH_LOADER_ID, null, MapsExhibitorListFragmentActivity.this);
            }
        });

        getSupportLoaderManager().initLoader(BOOTH_LOADER_ID, null, this);
    }

    private void onBoothClicked(ExhibitorBooth booth) {
        if (mIsPicking) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(MapsFragment.SELECTED_BOOTH_KEY, booth));
        } else {
            // CLEAR_TOP returns to a map activity already in the back stack and removes the
            // screens above it, instead of stacking a new map on top.
            startActivity(MapsActivity.createIntent(this, booth.getItemId()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Runs in both cases; in picking mode it hands the result set just above back to the
        // caller.
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        ArrayList<String> exhibitorIds = getIntent().getStringArrayListExtra(EXHIBITOR_IDS_KEY);
        // The id list takes priority over the search; when it is present, the search text and the
        // level and excluded-booth extras are not used.
        if (exhibitorIds != null) {
            uri = BoothTable.buildBoothsByItemIds(exhibitorIds);
        } else {
            // a blank search term matches every exhibitor
            String query = mSearchText.getText().toString();
            uri = BoothTable.buildBoothSearchUri(StringUtils.isBlank(query) ? " " : query,
                    getIntent().getStringExtra(MapsFragment.SELECTED_LEVEL_KEY),
                    getIntent().getStringExtra(MapsFragment.EXCLUDED_BOOTH_ID_KEY));
        }
        // Rows are sorted by item name using SQLite's LOCALIZED collation, which follows the
        // device language.
        return new CursorLoader(this, uri, ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, null, null, SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.clear();
        if (data != null) {
            // A loader can deliver the same cursor again, for example after a configuration
            // change, already read to its end. It is rewound so every copy starts from the first
            // row.
            data.moveToPosition(-1);
        }
        while (data != null && data.moveToNext()) {
            mAdapter.add(new ExhibitorBooth(data, null));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The list is emptied when the loader's cursor goes away.
        mAdapter.clear();
    }
}
