/*
 * Binds each row of the group cursor to an inflated feed card. On the first bind of a group id,
 * bindView builds the group from that row and fills its posts from the item cursor. It stores the
 * group with its author name, so later binds of the same id reuse both until onEvent empties the
 * two maps.
 */
package me.welretor.cache.cursoradaptors;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.views.activityfeed.ActivityInfoClickListener;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

/**
 * The cards of the activity feed: one row per group of the group cursor, filled with the group's posts from the
 * item cursor. Groups are read once per load of the posts ({@link ActivityItemCursorDataChangedEvent}).
 */
public class ActivityCursorAdapter extends CursorAdapter {

    /**
     * These are fixed positions of the poster's first and last name in the item cursor, and they
     * hold only while its projection keeps those columns at 7 and 8.
     */
    private static final int FIRST_NAME_COLUMN = 7;
    private static final int LAST_NAME_COLUMN = 8;

    private final Gson mGson = Utils.createGsonParser();
    /**
     * Groups and author names are filled together in bindView, keyed by group id, and both go
     * stale once the posts reload, which is when onEvent clears them.
     */
    private final Map<String, ActivityFeedGroup> mGroups = new HashMap<>();
    private final Map<String, String> mAuthors = new HashMap<>();
    private Cursor mItemCursor;

    public ActivityCursorAdapter(Context context) {
        super(context, null, 0);
        EventBus.getDefault().register(this);
    }

    public void onEvent(ActivityItemCursorDataChangedEvent event) {
        mGroups.clear();
        mAuthors.clear();
    }

    public void setItemCursor(Cursor itemCursor) {
        mItemCursor = itemCursor;
    }

    public Cursor getItemCursor() {
        return mItemCursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.activity_feed_card, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String groupId = cursor.getString(cursor.getColumnIndex("activity_group_id"));
        ActivityFeedGroup group = mGroups.get(groupId);
        if (group == null) {
            group = new ActivityFeedGroup(cursor, mGson);
            // The posts come from mItemCursor as set at this moment, and the built group is reused
            // as is until the next clear, even if the item cursor is set later.
            group.initFeedItemList(mItemCursor, mGson);
            mGroups.put(groupId, group);
            mAuthors.put(groupId, findAuthorName(groupId));
        }
        ActivityInfoClickListener card = (ActivityInfoClickListener) view.findViewById(R.id.activity_list_item_info);
        card.setActivityGroup(group, mAuthors.get(groupId));
    }

    /**
     * The name of the author of the group's latest post (the posts are ordered newest first).
     */
    private String findAuthorName(String groupId) {
        if (mItemCursor == null || mItemCursor.isClosed()) {
            return null;
        }
        int groupColumn = mItemCursor.getColumnIndex(ActivityTable.ACTIVITY_GROUP_ID);
        // The walk starts at the first row and stops at the first row of the group, so with
        // newest-first order the latest poster wins. It leaves the item cursor on that row or past
        // its end.
        for (boolean row = mItemCursor.moveToFirst(); row; row = mItemCursor.moveToNext()) {
            if (groupId.equals(mItemCursor.getString(groupColumn))) {
                String first = mItemCursor.getString(FIRST_NAME_COLUMN);
                String last = mItemCursor.getString(LAST_NAME_COLUMN);
                // A null part counts as empty and trim drops the spare space: first "Ada" with a
                // null last name gives "Ada", and both null give "".
                return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
            }
        }
        return null;
    }
}
