/*
 * Table name, column names, content URI and MIME type of the item file table, with a builder for
 * the files of one item.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "item_file" table: the files (documents, links) attached to an item. */
public class ItemFileTable {

    public static final String TABLE_NAME = "item_file";

    public static final String ITEM_FILE_ID = "item_file_id";
    public static final String ITEM_ID = "item_file_item_id";
    public static final String NAME = "item_file_name";
    public static final String URL = "item_file_url";
    public static final String DISPLAY_ORDER = "item_file_display_order";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("item_file").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_file";

    public static Uri buildByItemId(String itemId) {
        // Gives item_file/item/<id>; the item id is encoded as one segment.
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static Uri buildByItemFileItemId(String itemId) {
        // Gives exactly the same URI as buildByItemId.
        return buildByItemId(itemId);
    }
}
