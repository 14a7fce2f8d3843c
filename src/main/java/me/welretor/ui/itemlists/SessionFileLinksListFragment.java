/*
 * Shows the files of one item, with the item id and session id taken from the fragment arguments,
 * ordered by item_file_display_order. Selecting a row opens its link. Each row shows only the file
 * name, drawn in the app's primary color. When the loader first delivers a non-null cursor, the
 * file ids are sent once as a "view" metric. Each selection sends an "action" metric with the
 * row's index before firing an ACTION_VIEW intent.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class SessionFileLinksListFragment extends AbstractListView {

    private static final int FILE_LINK_LOADER_ID = 1201;
    private ListView mListView;
    /**
     * Set on the first non-null cursor, so later loads in the same fragment instance never send
     * the list view metric again.
     */
    private boolean hasViewBeenTracked = false;
    private String mItemFileItemId;
    private String mSessionId;
    private Context mContext;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView) getAbsListView();
        mListView.setCacheColorHint(Color.TRANSPARENT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu needed
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);
        trackFilesMetrics(cursor);
    }


    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // mItemFileItemId is the "ARGS" argument read by getIntentArgs; rows follow their stored
        // display order.
        return new CursorLoader(mContext, ItemFileTable.buildByItemFileItemId(mItemFileItemId), UtilCursor.IItemFileQuery.PROJECTION, null, null,
                "item_file_display_order ASC ");
    }

    @Override
    protected void getViewImpl(final View v, Context context, Cursor c) {
        final String fileName = c.getString(2);
        TextView tvFileName = (TextView) v.findViewById(R.id.file_name_textView);
        tvFileName.setText(fileName);
        // The name is recolored on every bind so recycled rows always show the primary color.
        tvFileName.setTextColor(UIUtils.getPrimaryColor(mContext));
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.session_file_list_item, parent, false);
    }

    @Override
    protected void getIntentArgs() {
        Bundle bundle = getArguments();
        // When no arguments are given, a toast is shown, the activity is finished, and both ids
        // stay null.
        if (bundle == null) {
            Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        } else {
            mItemFileItemId = getArguments().getString("ARGS");
            mSessionId = getArguments().getString("sessionId");
        }
    }

    @Override
    protected int getLoaderIdentifier() {
        return FILE_LINK_LOADER_ID;
    }

    @Override
    protected void triggerDataSync() {
    }

    @Override
    protected void goSearch() {

    }

    @Override
    protected int getGroupColumn() {
        return 0;
    }

    @Override
    protected int getHeaderLayout() {
        return 0;
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    protected void onItemSelection(AbsListView parent, View view, int position, long id) {
        // The adapter returns its cursor moved to this position, so columns 3 and 1 give this
        // row's link and file id.
        Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
        String fileLink = cursor.getString(3);
        String fileId = cursor.getString(1);
        onClicked(fileLink, fileId, position);
    }

    @Override
    public String getViewTrackerConstant() {
        return "file";
    }

    @Override
    protected void trackFragmentView() {
    }

    private void trackFileAttachmentMetric(String id, int position) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("attachmentButton")
                .addMetadata("FileId", id)
                .addMetadata("ItemId", mItemFileItemId)
                .addMetadata("AssociatedViewItemId", mSessionId)
                .addMetadata("View", "list")
                .addMetadata("Index", position)  // position in list
                .addMetadata("Type", "file")
                .track();
    }

    private void trackFilesMetrics(Cursor cursor) {

        // The flag is set before the ids are checked, so an empty first load also blocks any later
        // view metric.
        if (!hasViewBeenTracked && cursor != null) {

            hasViewBeenTracked = true;
            MetricBuilder metricBuilder;
            metricBuilder = MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("list");
            if (!StringUtils.isEmpty(mSessionId)) {
                metricBuilder.addMetadata("AssociatedViewItemId", mSessionId);
            }
            List<Object> ids = new ArrayList<>();
            // moveToNext walks from the cursor's current position. A freshly delivered cursor
            // starts before the first row, so every file id is collected.
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(1));
            }
            // The metric is sent only if at least one file id was found.
            if (ids.size() > 0) {
                metricBuilder.addMetadata("Files", ids);
                metricBuilder.track();
            }
        }
    }

    protected void onClicked(String fileLink, String id, int position) {
        trackFileAttachmentMetric(id, position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An empty or null link leaves the intent without data; canIntentBeHandled then decides
        // between starting it and showing a toast.
        if (!StringUtils.isEmpty(fileLink)) {
            intent.setData(Uri.parse(fileLink));
        }
        if (Utils.canIntentBeHandled(getActivity(), intent)) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
        }
    }
}
