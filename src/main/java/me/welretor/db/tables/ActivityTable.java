package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "activity" table: the posts of the activity feed (data holds the feed item as JSON). */
public class ActivityTable {

    public static final String ACTIVITY_ID = "activity_id";
    public static final String ACTIVITY_GROUP_ID = "activity_group_id";
    public static final String SOURCE_USER_ID = "source_user_id";
    public static final String TYPE = "type";
    public static final String DATA = "activity_data";
    public static final String CREATED = "created";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("activity").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.activity";
}
