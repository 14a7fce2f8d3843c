/*
 * Table name, column names, content URI and MIME type of the exhibitor portal mapping table. The
 * user column is named portal_user_id rather than user_id.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * The "exhibitor_portal_mapping" table: the exhibitor items a user administers in the exhibitor portal.
 */
public class ExhibitorPortalMappingTable {

    public static final String TABLE_NAME = "exhibitor_portal_mapping";

    public static final String MAPPING_ID = "mapping_id";
    public static final String ITEM_ID = "item_id";
    public static final String USER_ID = "portal_user_id";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.exhibitor_portal_mapping";
}
