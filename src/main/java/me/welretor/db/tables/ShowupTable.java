/*
 * Declares the column names, content URI and MIME type for session check-ins, and builds the URI
 * of the check-ins for one item.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "showups" table: the check-ins of users at sessions. */
public class ShowupTable {

    public static final String SHOWUP_ID = "showup_id";
    public static final String USER_ID = "user_id";
    public static final String SESSION_ID = "session_id";
    public static final String CREATED = "showup_created";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("showup").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.showups";

    /**
     * Adds the fixed segment "item" before the id, e.g. base/showup/item/12.
     */
    public static Uri buildShowupsForItemUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }
}
