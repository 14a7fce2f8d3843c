package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "user_sync" table: local changes of the user (by type and mapping id) still to send to the server. */
public class UserSyncTable {

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("user_sync").build();

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.user_sync";
}
