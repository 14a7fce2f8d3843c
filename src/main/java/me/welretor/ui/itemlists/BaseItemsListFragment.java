/*
 * Lists the items of one list from ItemTable.buildGetByTopicUri(listId), showing each row's name
 * and a plain-text start of its description. A tap logs the click and opens the item's details.
 * getIntentArgs reads the list id and the title from the intent, and both the loader and the
 * tracking calls use that list id. Subclasses such as the item picker override onItemSelection to
 * change what a tap does.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * The items of one list (ARGS: the list id, TITLE: its name); a tap opens the item's details.
 */
public class BaseItemsListFragment extends AbstractListView {

    private static final int ITEMS_LOADER_ID = 1;

    /**
     * Both are null when the intent lacks the extras; a null title leaves the action bar title as
     * it is.
     */
    private String mListId;
    private String mTitle;

    @Override
    protected void getIntentArgs() {
        mListId = getIntent().getStringExtra(ARGS);
        mTitle = getIntent().getStringExtra(TITLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mTitle != null) {
            setActionBarTitle(mTitle);
        }
    }

    public String getListId() {
        return mListId;
    }

    @Override
    protected CursorSectionAdapter createCursorAdapter() {
        return new CustomCursorAdapter(getActivity(), null, getHeaderLayout(), getGroupColumn());
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // This projection fixes the column indices read below: 1 is the item id, 2 the name and 3
        // the description.
        return new CursorLoader(getActivity(), ItemTable.buildGetByTopicUri(mListId), UtilCursor.IItemsQuery.PROJECTION,
                null, null, null);
    }

    @Override
    protected int getLoaderIdentifier() {
        return ITEMS_LOADER_ID;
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
    public boolean isSectionEnabled() {
        return true;
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false);
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.item_list_row_name)).setText(cursor.getString(2));
        setItemDescriptionView((TextView) view.findViewById(R.id.item_list_row_details), cursor);
    }

    /**
     * Fills the line under the item's name (the start of its description).
     */
    protected void setItemDescriptionView(TextView details, Cursor cursor) {
        String description = cursor.getString(3);
        if (StringUtils.isNotBlank(description)) {
            details.setVisibility(View.VISIBLE);
            // Html.fromHtml drops the markup, and trim removes the line breaks it adds after block
            // tags; for example "<p>Keynote</p>" shows as "Keynote". A blank description hides the
            // line with GONE, so the row keeps no space for it.
            details.setText(Html.fromHtml(description).toString().trim());
        } else {
            details.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onItemSelection(AbsListView listView, View view, int position, long id) {
        Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
        // When the adapter gives no cursor for this position, nothing is tracked or opened.
        if (cursor != null) {
            String itemId = cursor.getString(1);
            // The click is logged before the details activity starts, with the row position as
            // Index.
            trackItemClick(itemId, position);
            startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, getActivity()));
        }
    }

    protected void trackItemClick(String itemId, int position) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("itemButton")
                .addMetadata("ListId", mListId)
                .addMetadata("ItemId", itemId)
                .addMetadata("Index", position)
                .addMetadata("View", "list")
                .track();
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    protected void trackFragmentView() {
        // Views are logged under the same "list" constant that getViewTrackerConstant returns,
        // with the list id as metadata.
        MetricBuilder.create().setMetricType("view").setIdentifier(getViewTrackerConstant())
                .addMetadata("ListId", mListId).track();
    }

    @Override
    protected boolean isSearch() {
        // This list has no search and no sync, so goSearch and triggerDataSync are left empty.
        return false;
    }

    @Override
    protected void goSearch() {
    }

    @Override
    protected void triggerDataSync() {
    }
}
