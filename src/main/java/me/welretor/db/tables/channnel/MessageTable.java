package me.welretor.db.tables.channnel;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "message" table: the chat messages of a room, by index (data holds the message content as JSON). */
public class MessageTable {

    public static final String ROOM_ID = "room_id";
    public static final String USER_ID = "user_id";
    public static final String INDEX = "message_index";
    public static final String TYPE = "message_type";
    public static final String DATA = "message_data";
    public static final String CREATED = "message_created";
    public static final String STATUS = "message_status";

    public static final String BEGIN_INDEX_PARAM = "begin_index";
    public static final String END_INDEX_PARAM = "end_index";
    public static final String UNBLOCKED_PARAM = "unblocked";
    public static final String SEARCH_PARAM = "search";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("message").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.message";

    public static final Uri CONTENT_URI_CHANNEL = CONTENT_URI.buildUpon().appendPath("channel").build();

    /**
     * The messages of a room from index beginIndex to endIndex; with unblocked 1 the messages of blocked users are left out.
     */
    public static Uri buildMessagingUri(String roomId, int beginIndex, int endIndex, int unblocked) {
        return CONTENT_URI.buildUpon().appendPath("room_id").appendPath(roomId).appendPath("message_index").appendPath(String.valueOf(endIndex))
                .appendQueryParameter(BEGIN_INDEX_PARAM, String.valueOf(beginIndex))
                .appendQueryParameter(END_INDEX_PARAM, String.valueOf(endIndex))
                .appendQueryParameter(UNBLOCKED_PARAM, String.valueOf(unblocked)).build();
    }
}
