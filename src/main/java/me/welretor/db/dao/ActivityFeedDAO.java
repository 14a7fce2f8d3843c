/*
 * cache and cacheAll both end in store, which writes the groups and their posts in one
 * transaction. It then notifies the group table, the feed uri of the grouping id and the post
 * table. A single group goes to its own grouping id, or the global one, and never replaces the
 * feed. A list replaces its feed only when no last updated date is passed.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.BaseModel;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * Stores activity feed groups and their posts, for the global feed or the feed of an item, user or hashtag.
 */
public class ActivityFeedDAO extends BaseDao {

    private final Gson mGson = Utils.createGsonParser();

    @Override
    public String type() {
        return "ActivityFeedGroup";
    }

    @Override
    public void cache(Context context, BaseModel data, Object... params) throws Exception {
        ActivityFeedGroup group = (ActivityFeedGroup) data;
        String groupingId = group.getGroupingId() != null ? group.getGroupingId() : ActivityGroupTable.GLOBAL_GROUPING_ID;
        store(context, java.util.Collections.singletonList(group), groupingId, false);
    }

    /**
     * Stores the groups of a feed; params: the date of the last update they were fetched from (null for the whole
     * feed, which then replaces the stored one) and the grouping id of the feed (null for the global feed).
     */
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        // For example, cacheAll(context, groups) with no params gives a null date and the global
        // grouping, so the global feed is wiped and rewritten. cacheAll(context, groups, date,
        // "x") adds to feed x.
        Date lastUpdated = params.length > 0 ? (Date) params[0] : null;
        String groupingId = params.length > 1 && params[1] != null ? (String) params[1] : ActivityGroupTable.GLOBAL_GROUPING_ID;
        store(context, data, groupingId, lastUpdated == null);
    }

    private void store(Context context, List<? extends BaseModel> groups, String groupingId, boolean replaceFeed) {
        SQLiteDatabase db = DataBaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            if (replaceFeed) {
                // Posts are deleted before groups because this subquery finds the feed's posts
                // through the activity_group rows that the next line deletes.
                db.delete("activity", "activity_group_id IN (SELECT activity_group_id FROM activity_group WHERE grouping_id = ?)",
                        new String[]{groupingId});
                db.delete("activity_group", "grouping_id = ?", new String[]{groupingId});
            }
            for (BaseModel model : groups) {
                ActivityFeedGroup group = (ActivityFeedGroup) model;
                // A group's stored posts are always removed first, so the posts it now carries
                // replace them rather than add to them. A disabled group also loses its own row
                // and writes nothing.
                db.delete("activity", "activity_group_id = ?", new String[]{group.getId()});
                if (group.isDisabled()) {
                    db.delete("activity_group", "activity_group_id = ?", new String[]{group.getId()});
                    continue;
                }
                db.insert("activity_group", null, group.getContentValues(groupingId, mGson));
                if (group.getActivities() != null) {
                    for (ActivityFeedItem item : group.getActivities()) {
                        if (!item.isDisabled()) {
                            db.insert("activity", null, item.getContentValues(group.getId(), mGson));
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifications follow only a body that did not throw; an exception rolls back in
        // endTransaction and propagates before this point.
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(ActivityGroupTable.CONTENT_URI, null);
        resolver.notifyChange(ActivityGroupTable.buildActivitiesByActivityGroupingIdUri(groupingId), null);
        resolver.notifyChange(ActivityTable.CONTENT_URI, null);
    }
}
