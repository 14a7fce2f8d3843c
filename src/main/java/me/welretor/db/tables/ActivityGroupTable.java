package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "activity_group" table: the groups of the activity feed; grouping_id is the item, user or hashtag of a feed, "0" for the global feed (data holds the group as JSON). */
public class ActivityGroupTable {

    public static final String ACTIVITY_GROUP_ID = "activity_group_id";
    public static final String GROUPING_ID = "grouping_id";
    public static final String UPDATED = "updated";
    public static final String DATA = "activity_group_data";

    public static final String GLOBAL_GROUPING_ID = "0";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("activity_group").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.activity_group";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.activity_group";

    public static Uri buildActivitiesByActivityGroupingIdUri(String groupingId) {
        return CONTENT_URI.buildUpon().appendPath("user").appendPath(groupingId).build();
    }
}
