/*
 * Shows a list of speaker items and records analytics for views and clicks. The items are either
 * the ones whose ids came in the fragment arguments for a session or, without that list, the items
 * of the base class's list id. getIntentArgs fills the session id and the speaker id list.
 * onCreateLoader then uses them to choose between an id-list query, a topic query and a search
 * restricted to those ids. Each resume sends a view metric listing the speaker ids, and each item
 * click sends an action metric tied to the session.
 */
package me.welretor.ui.speaker;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.speaker.details.SpeakerViewModel;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

public class SpeakerListFragment extends BaseItemsListFragment {

    private String mSessionId;
    /**
     * Starts empty so the isEmpty checks in onCreateLoader and the loop in trackSpeakers work when
     * no speaker list was passed.
     */
    private List<String> mSessionSpeakerList = new ArrayList<>();


    @Override
    protected CursorSectionAdapter createCursorAdapter() {
        return new CustomCursorAdapter(getActivity(), null, R.layout.list_section_separator, 28);
    }

    @Override
    protected void setItemDescriptionView(TextView details, Cursor cursor) {
        // Columns 26 and 27 of the item cursor are read as title and company; the details line is
        // hidden only when both are blank, so either one alone still shows.
        String title = cursor.getString(26);
        String company = cursor.getString(27);

        if (StringUtils.isNotBlank(title) || StringUtils.isNotBlank(company)) {
            details.setVisibility(View.VISIBLE);
            CharSequence titleText = SpeakerViewModel.createSpeakerTitleText(title, company);
            details.setText(titleText);
        } else {
            details.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackSpeakers();
    }

    @Override
    protected void trackItemClick(String itemId, int position) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("itemButton")
                .addMetadata("AssociatedViewItemId", mSessionId)
                .addMetadata("ItemId", itemId)
                .addMetadata("Index", position)
                .addMetadata("View", "list")
                .track();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> cursorLoader;

        // Loader 1 is the main list: with a speaker id list it queries exactly those items,
        // otherwise the items for getListId(). Both sort by lower-cased last name, then by name
        // with localized collation.
        if (id == 1) {
            if (!mSessionSpeakerList.isEmpty()) {
                cursorLoader = new CursorLoader(getActivity(), ItemTable.buildItemListUri(mSessionSpeakerList), UtilCursor.IItemsQuery.PROJECTION,
                        null,
                        null, "LOWER(items.item_last_name) ASC,items.name COLLATE LOCALIZED");
            } else {
                cursorLoader = new CursorLoader(getActivity(), ItemTable.buildGetByTopicUri(getListId()), UtilCursor.IItemsQuery.PROJECTION,
                        null,
                        null, "LOWER(items.item_last_name) ASC,items.name COLLATE LOCALIZED");
            }
        } else if (!mSessionSpeakerList.isEmpty() && id == 103 && getActivity() != null) {

            if (args == null) {
                return super.onCreateLoader(id, args);
            }

            String searchTerm = args.getString("search_filter");

            // A null or empty filter becomes a single space so the search URI is still built from
            // a non-empty term.
            if (StringUtils.isEmpty(searchTerm)) {
                searchTerm = " ";
            }

            Uri searchDerivedUri = ItemTable.buildSearchUriForItemIdList(mSessionSpeakerList, searchTerm);

            cursorLoader = new CursorLoader(getActivity(), searchDerivedUri, UtilCursor.IItemsQuery.PROJECTION,
                    null,
                    null, "LOWER(items.item_last_name) ASC,items.name COLLATE LOCALIZED");
        } else {
            cursorLoader = super.onCreateLoader(id, args);
        }

        return cursorLoader;
    }

    @Override
    protected void getIntentArgs() {
        /**
         * Retrieve the sessionSpeakerList as Bundle arguments
         */
        Bundle bundle = getArguments();
        // Both values are read only when the speaker list key is present; a sessionId passed alone
        // is ignored and stays null.
        if (bundle != null && bundle.containsKey("sessionSpeakerList")) {
            mSessionSpeakerList = getArguments().getStringArrayList("sessionSpeakerList");
            mSessionId = getArguments().getString("sessionId");
        }

        super.getIntentArgs();
    }

    /**
     * Tracks one list event for the speakers
     */
    private void trackSpeakers() {
        MetricBuilder mb = MetricBuilder.create();
        mb.setMetricType("view")
                .setIdentifier("list");

        mb.addMetadata("AssociatedViewItemId",mSessionId)
                .addMetadata("Type","Speakers");

        // Copies the ids into a List<Object> for the metadata; with no speaker ids nothing is
        // tracked at all.
        List<Object> items = new ArrayList<>();
        for (String id: mSessionSpeakerList){
            items.add(id);
        }
        if (items.size() > 0){
            mb.addMetadata("Items",items);
            mb.track();
        }
    }
}
