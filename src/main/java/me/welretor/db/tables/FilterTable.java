package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "filter" table: the filters (tracks, categories) of a list, with the group they belong to and whether the user applied them. */
public class FilterTable {

    public static final String FILTER_ID = "filter_id";
    public static final String LIST_ID = "list_id";
    public static final String NAME = "filter_name";
    public static final String COLOR = "filter_color";
    public static final String SORT_ORDER = "filter_sort_order";
    public static final String GROUP_ID = "filter_group_id";
    public static final String GROUP_NAME = "filter_group_name";
    public static final String GROUP_SORT_ORDER = "filter_group_sort_order";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("filter").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.filter";

    public static Uri buildFiltersByListIdUri(String listId) {
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
    }

    /** The filters (exhibitor categories) of an item. */
    public static Uri buildFiltersByItemIdUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }

    public static Uri buildFilterUri(String filterId) {
        return CONTENT_URI.buildUpon().appendPath(filterId).build();
    }
}
