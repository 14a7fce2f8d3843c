/*
 * Declares the user-id column, content URI and MIME type for blocked chat users, and builds the
 * URI that addresses one blocked user.
 */
package me.welretor.db.tables.channnel;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "channel_blocked_user" table: the users whose chat messages the user blocked. */
public class ChannelBlockUserTable {

    public static final String USER_ID = "user_id";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("channel_blocked_user").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.channel_blocked_user";

    /**
     * Puts the literal segment "user_id" before the id, e.g. base/channel_blocked_user/user_id/8.
     */
    public static Uri buildBlockedUserUri(String userId) {
        return CONTENT_URI.buildUpon().appendPath("user_id").appendPath(userId).build();
    }
}
