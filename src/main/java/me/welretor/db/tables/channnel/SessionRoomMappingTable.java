/*
 * Declares the columns, content URI and MIME type that map a session item to its chat room, and
 * builds the URI that looks up the room of one item.
 */
package me.welretor.db.tables.channnel;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "session_channel" table: the chat room of a session item. */
public class SessionRoomMappingTable {

    public static final String ITEM_ID = "item_id";
    public static final String ROOM_ID = "room_id";

    /**
     * The path segment is "session_channel_room", not the "session_channel" used in the MIME type.
     */
    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("session_channel_room").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.session_channel";

    /**
     * Adds the fixed segment "item" before the id, e.g. base/session_channel_room/item/6.
     */
    public static Uri buildRoomForItemIdUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }
}
