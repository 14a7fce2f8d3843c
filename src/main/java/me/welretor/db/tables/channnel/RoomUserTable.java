package me.welretor.db.tables.channnel;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "room_user" table: the members of a room (is_deleted once a user left or was disabled). */
public class RoomUserTable {

    public static final String ROOM_ID = "room_id";
    public static final String USER_ID = "user_id";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("room_user").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.room_user";
}
