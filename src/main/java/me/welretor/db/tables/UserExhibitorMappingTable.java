package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * The "user_exhibitor_mapping" table: the booth staff (users) of an exhibitor item.
 */
public class UserExhibitorMappingTable {

    public static final String MAPPING_ID = "mapping_id";
    public static final String USER_ID = "user_id";
    public static final String ITEM_ID = "item_id";

    public static final String PATH = "user_exhibitor_mapping";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user_exhibitor_mapping";

    /** The users who staff the booth of an exhibitor item. */
    public static Uri buildBoothStaffUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).appendPath("users").build();
    }
}
