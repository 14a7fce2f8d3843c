/*
 * Declares the room columns, the two room type values and the content URIs for chat rooms. A room
 * is reached by id, rooms are listed by type, and the unread count is updated through a URI that
 * carries the room id and the new count as path segments.
 */
package me.welretor.db.tables.channnel;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "room" table: the chat rooms (topic channels, session channels, direct-message groups); count is the number of unread messages. */
public class RoomTable {

    public static final String ROOM_ID = "room_id";
    public static final String TYPE = "room_type";
    public static final String TITLE = "room_title";
    public static final String DESCRIPTION = "room_description";
    /**
     * Holds the unread-message count; the URI from buildUpdateRoomCountUri carries a new value for
     * it.
     */
    public static final String COUNT = "room_count";
    public static final String MEMBER_COUNT = "room_member_count";
    public static final String IS_MEMBER = "room_is_member";
    public static final String CREATED = "room_created";

    /**
     * Values of the type column, meant for buildRoomsForTypeUri, e.g. base/room/type/TOPIC.
     */
    public static final String TYPE_TOPIC = "TOPIC";
    public static final String TYPE_GROUP = "GROUP";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("room").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.room";

    public static Uri buildRoomForIdUri(String roomId) {
        return CONTENT_URI.buildUpon().appendPath(roomId).build();
    }

    public static Uri buildRoomsForTypeUri(String type) {
        return CONTENT_URI.buildUpon().appendPath("type").appendPath(type).build();
    }

    /**
     * For room 12 and count 0 this gives base/room/update_count/room_id/12/count/0; a negative
     * count is written with its minus sign.
     */
    public static Uri buildUpdateRoomCountUri(String roomId, int count) {
        return CONTENT_URI.buildUpon().appendPath("update_count").appendPath("room_id").appendPath(roomId)
                .appendPath("count").appendPath(String.valueOf(count)).build();
    }
}
