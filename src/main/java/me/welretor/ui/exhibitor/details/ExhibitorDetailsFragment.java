/*
 * Shows one exhibitor as a single About page. ExhibitorLoader gathers the item, its booth staff,
 * its categories and the user's request state into an ExhibitorDetailsViewModel in the background.
 * onLoadFinished then sets the title and builds a one-page pager from the first non-null result.
 * The loader is created with the item's URI, the same URI that RequestInformationHelper.updateItem
 * notifies. After the pager is built, later results leave the screen unchanged.
 */
package me.welretor.ui.exhibitor.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.ItemsDetailsTabFragment;
import me.welretor.ui.util.ContentObservingLoader;

/**
 * The details of an exhibitor: loads it from the local data ({@link ExhibitorLoader}) and shows its About tab, an
 * {@link ExhibitorProfileAboutCard}.
 */
public class ExhibitorDetailsFragment extends ItemsDetailsTabFragment
        implements LoaderManager.LoaderCallbacks<ExhibitorDetailsViewModel> {

    /**
     * This is the only loader in this fragment's LoaderManager. After a configuration change,
     * initLoader with this id reuses the running loader instead of querying again.
     */
    private static final int EXHIBITOR_LOADER_ID = 0;

    /**
     * Set by the first non-null result. Later deliveries, for example after the item's URI is
     * notified, leave the pager already built as it is.
     */
    private boolean mTabsSet;

    public static ExhibitorDetailsFragment createInstance(Bundle args) {
        ExhibitorDetailsFragment fragment = new ExhibitorDetailsFragment();
        // The caller's bundle is copied, so the arguments the fragment keeps don't change if the
        // caller edits or reuses its own bundle.
        fragment.setArguments(new Bundle(args));
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, once the activity exists, because onCreateLoader passes getActivity() as
        // the loader's context.
        getLoaderManager().initLoader(EXHIBITOR_LOADER_ID, null, this);
    }

    @Override
    public Loader<ExhibitorDetailsViewModel> onCreateLoader(int id, Bundle args) {
        return new ExhibitorLoader(getActivity(), getItemId());
    }

    @Override
    public void onLoadFinished(Loader<ExhibitorDetailsViewModel> loader, ExhibitorDetailsViewModel data) {
        // isAdded guards against a result that arrives after the fragment has left its activity,
        // when getActivity() is null and getString would throw. A null result (the item isn't
        // stored) returns before mTabsSet is set, so a later load that finds the item can still
        // build the page.
        if (!isAdded() || mTabsSet || data == null) {
            return;
        }
        mTabsSet = true;
        setActionBarTitle(data.name);
        final ExhibitorProfileAboutCard card = new ExhibitorProfileAboutCard(getActivity());
        card.setData(data);
        setPagerAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the card itself as the page object, so a view matches
                // only when it is that same card.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The one card built above is reused as the view of the single page.
                container.addView(card);
                return card;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(R.string.about);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<ExhibitorDetailsViewModel> loader) {
    }

    /**
     * The exhibitor item (null when it is not stored) with its booth, its booth staff, its filters as
     * categories, and whether the user's information request for it is stored.
     */
    static class ExhibitorLoader extends ContentObservingLoader<ExhibitorDetailsViewModel> {

        private final String mItemId;

        ExhibitorLoader(Context context, String itemId) {
            super(context, ItemTable.buildItemUri(itemId));
            mItemId = itemId;
        }

        @Override
        public ExhibitorDetailsViewModel loadInBackground() {
            ContentResolver resolver = getContext().getContentResolver();
            ExhibitorDetailsViewModel data = new ExhibitorDetailsViewModel();
            data.itemId = mItemId;
            // The four columns are read by index below: 0 is the name, 1 the description, 2 the
            // portal mapping id (only whether it is null matters), and 3 the booth identifier.
            // With no row the exhibitor isn't stored, and the whole result is null.
            Cursor cursor = resolver.query(ItemTable.buildExhibitorItemUri(mItemId),
                    new String[]{"items.name", "items.description", "exhibitor_portal_mapping.mapping_id",
                    "items." + ItemTable.BOOTH_IDENTIFIER}, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                data.name = cursor.getString(0);
                data.description = cursor.getString(1);
                data.canRequestInformation = !cursor.isNull(2);
                data.boothIdentifier = cursor.getString(3);
            } finally {
                cursor.close();
            }

            data.boothStaff = new ArrayList<>();
            // The rows come ordered by last name, and columns 0 to 3 are the user id, first name,
            // last name and image URL.
            cursor = resolver.query(UserExhibitorMappingTable.buildBoothStaffUri(mItemId), new String[]{"user.user_id",
                    UserTable.FIRST_NAME, UserTable.LAST_NAME, UserTable.IMAGE_URL}, null, null, UserTable.LAST_NAME);
            try {
                while (cursor.moveToNext()) {
                    data.boothStaff.add(User.createUserForCircularPersonView(cursor.getString(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), null));
                }
            } finally {
                cursor.close();
            }

            data.categoryList = new ArrayList<>();
            cursor = resolver.query(FilterTable.buildFiltersByItemIdUri(mItemId),
                    new String[]{"filter." + FilterTable.FILTER_ID, FilterTable.NAME}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    ExhibitorDetailsViewModel.Category category = new ExhibitorDetailsViewModel.Category();
                    category.categoryId = cursor.getString(0);
                    category.name = cursor.getString(1);
                    data.categoryList.add(category);
                }
            } finally {
                cursor.close();
            }

            // sqlEscapeString quotes each value and doubles any inner quote, so an id such as a'b
            // stays one literal. The user id is turned into a string first. Only the row count is
            // used: any matching lead means the request was stored.
            cursor = resolver.query(LeadsTable.CONTENT_URI, new String[]{LeadsTable.LEAD_ID},
                    LeadsTable.USER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(StateManager.getUserId(getContext())))
                            + " AND " + LeadsTable.ITEM_ID + " = " + DatabaseUtils.sqlEscapeString(mItemId), null, null);
            try {
                data.hasRequestedInformation = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
            return data;
        }
    }
}
