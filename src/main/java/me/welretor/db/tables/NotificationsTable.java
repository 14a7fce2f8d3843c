package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "notifications" table: the notifications sent to the user (is_hidden rows are not counted as unread). */
public class NotificationsTable {

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("notification").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.notifications";

    public static final Uri COUNT_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("count").build();
}
