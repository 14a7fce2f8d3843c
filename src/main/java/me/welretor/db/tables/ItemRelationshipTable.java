package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "item_relationship" table: links between items (a session and its speakers, exhibitors, ...). */
public class ItemRelationshipTable {

    public static final String ITEM_RELATIONSHIP_ID = "item_relationship_id";
    public static final String SOURCE_ITEM_ID = "source_item_id";
    public static final String TARGET_ITEM_ID = "target_item_id";
    public static final String TYPE = "item_relationship_type";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("item_relationship").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_relationship";

    /** The items that the given item links to. */
    public static Uri createByItemRelationshipSource(String sourceItemId) {
        return CONTENT_URI.buildUpon().appendPath("source").appendPath(sourceItemId).build();
    }
}
