package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "notifications" table: the notifications sent to the user (is_hidden rows are not counted as unread). */
public class NotificationsTable {

    public static final String TABLE_NAME = "notifications";

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String SOURCE_ID = "notification_source_id";
    public static final String MESSAGE = "notification_message";
    public static final String TYPE = "notification_type";
    public static final String ROUTE = "notification_route";
    public static final String IS_READ = "notification_is_read";
    public static final String IS_HIDDEN = "notification_is_hidden";
    public static final String UPDATED = "notification_updated";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("notification").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.notifications";

    public static final Uri COUNT_CONTENT_URI = CONTENT_URI.buildUpon().appendPath("count").build();

    public static Uri buildNotificationUri(String notificationId) {
        return CONTENT_URI.buildUpon().appendPath(notificationId).build();
    }
}
