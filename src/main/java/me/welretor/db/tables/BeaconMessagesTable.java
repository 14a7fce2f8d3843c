package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "beacon_messages" table: the messages shown near a beacon (uuid, major, minor) in a time window; has_seen keeps whether the user saw one. */
public class BeaconMessagesTable {

    public static final String TABLE_NAME = "beacon_messages";

    public static final String BEACON_MESSAGE_ID = "beacon_message_id";
    public static final String BEACON_ID = "beacon_id";
    public static final String MAJOR_ID = "major_id";
    public static final String MINOR_ID = "minor_id";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String TITLE = "beacon_message_title";
    public static final String MESSAGE = "beacon_message_text";
    public static final String ROUTE = "beacon_message_route";
    public static final String HAS_SEEN = "has_seen";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("beacon_messages").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.beacon_messages";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.beacon_messages";

    public static final Uri UPDATE_HAS_SEEN_URI = CONTENT_URI.buildUpon().appendPath("update_beacons").build();

    public static Uri buildBeaconMesssageForIdUri(String beaconMessageId) {
        return CONTENT_URI.buildUpon().appendPath(beaconMessageId).build();
    }

    public static Uri buildBeaconMesssageUniqueUUIDUri() {
        return CONTENT_URI.buildUpon().appendPath("beacon_id").build();
    }

    public static Uri buildBeaconMessagesForBeaconIdUri(String beaconId) {
        return buildBeaconMesssageUniqueUUIDUri().buildUpon().appendPath(beaconId).build();
    }

    /** The unseen messages of a beacon; a start and end time (when both are set) must match too. */
    public static Uri buildUnseenBeaconMessagesUri(String uuid, String majorId, String minorId, String startTime, String endTime) {
        Uri.Builder builder = CONTENT_URI.buildUpon().appendQueryParameter("beaconMessageUUId", uuid)
                .appendQueryParameter("beaconMessageMajorId", majorId).appendQueryParameter("beaconMessageMinorId", minorId);
        if (startTime != null && endTime != null) {
            builder.appendQueryParameter("beaconMessageStartTime", startTime).appendQueryParameter("beaconMessageEndTime", endTime);
        }
        return builder.build();
    }
}
