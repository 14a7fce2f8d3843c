package me.welretor.model.activityfeed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.model.BaseModel;

/**
 * A group of posts of the activity feed (for example the posts about one session), in the feed
 * of an item, a user, a hashtag or the global feed (its grouping id).
 */
public class ActivityFeedGroup extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String groupingId;

    private List<ActivityFeedItem> activities;

    /** Reads a group from a row of the activity group projection. */
    public ActivityFeedGroup(Cursor cursor, Gson gson) {
        String data = cursor.getString(cursor.getColumnIndex(ActivityGroupTable.DATA));
        ActivityFeedGroup stored = data == null ? null : gson.fromJson(data, ActivityFeedGroup.class);
        if (stored != null) {
            activities = stored.activities;
            setUpdated(stored.getUpdated());
        }
        id = cursor.getString(cursor.getColumnIndex(ActivityGroupTable.ACTIVITY_GROUP_ID));
        groupingId = cursor.getString(cursor.getColumnIndex(ActivityGroupTable.GROUPING_ID));
    }

    /**
     * Takes the posts of this group from a cursor of the activity projection, in its order.
     */
    public void initFeedItemList(Cursor itemCursor, Gson gson) {
        activities = new ArrayList<>();
        if (itemCursor == null || itemCursor.isClosed()) {
            return;
        }
        int groupColumn = itemCursor.getColumnIndex(ActivityTable.ACTIVITY_GROUP_ID);
        int dataColumn = itemCursor.getColumnIndex(ActivityTable.DATA);
        int position = itemCursor.getPosition();
        itemCursor.moveToPosition(-1);
        while (itemCursor.moveToNext()) {
            if (id != null && id.equals(itemCursor.getString(groupColumn))) {
                activities.add(gson.fromJson(itemCursor.getString(dataColumn), ActivityFeedItem.class));
            }
        }
        itemCursor.moveToPosition(position);
    }

    /** The row of the activity group table, for the feed of the given grouping id. */
    public ContentValues getContentValues(String groupingId, Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put(ActivityGroupTable.ACTIVITY_GROUP_ID, id);
        cv.put(ActivityGroupTable.GROUPING_ID, groupingId);
        cv.put(ActivityGroupTable.UPDATED, getUpdated() == null ? null : getUpdated().getTime());
        cv.put(ActivityGroupTable.DATA, gson.toJson(this));
        return cv;
    }

    public String getGroupingId() {
        return groupingId;
    }

    public List<ActivityFeedItem> getActivities() {
        return activities;
    }
}
