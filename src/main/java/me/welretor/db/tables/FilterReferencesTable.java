package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "filter_reference" table: which filters an item carries. */
public class FilterReferencesTable {

    public static final String TABLE_NAME = "filter_reference";

    public static final String ITEM_ID = "item_id";
    public static final String FILTER_ID = "filter_id";
    public static final String LIST_ID = "filter_list_id";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("filter_reference").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.filter_reference";

    public static Uri buildByListIdUri(String listId) {
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
    }
}
