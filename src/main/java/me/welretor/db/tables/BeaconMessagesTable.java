/*
 * Column names, content URI and MIME types of the beacon message table, with builders for two URIs
 * under it: one message by id, and the beacon ids.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "beacon_messages" table: the messages shown near a beacon (uuid, major, minor) in a time window; has_seen keeps whether the user saw one. */
public class BeaconMessagesTable {

    public static final String BEACON_MESSAGE_ID = "beacon_message_id";
    public static final String BEACON_ID = "beacon_id";
    public static final String MAJOR_ID = "major_id";
    public static final String MINOR_ID = "minor_id";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String TITLE = "beacon_message_title";
    public static final String MESSAGE = "beacon_message_text";
    public static final String ROUTE = "beacon_message_route";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("beacon_messages").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.beacon_messages";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.beacon_messages";

    /**
     * Gives beacon_messages/<id>, with the id encoded as one path segment.
     */
    public static Uri buildBeaconMesssageForIdUri(String beaconMessageId) {
        return CONTENT_URI.buildUpon().appendPath(beaconMessageId).build();
    }

    /**
     * Appends the literal segment "beacon_id" instead of an id, giving beacon_messages/beacon_id.
     */
    public static Uri buildBeaconMesssageUniqueUUIDUri() {
        return CONTENT_URI.buildUpon().appendPath("beacon_id").build();
    }
}
