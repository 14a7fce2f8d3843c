package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "file" table: the files of a file list. */
public class FileTable {

    public static final String FILE_ID = "file_id";
    public static final String LIST_ID = "file_list_id";
    public static final String NAME = "file_name";
    public static final String URL = "file_url";
    public static final String DISPLAY_ORDER = "file_display_order";
    public static final String UPDATED = "file_updated";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("file").build();

    public static Uri buildByListId(String listId) {
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).build();
    }

    /** The ORDER BY of a file list for a {@link me.welretor.model.ListSortOrder} ordinal. */
    public static String getSortOrder(int sortType) {
        if (sortType == me.welretor.model.ListSortOrder.ALPHABETICAL.ordinal()) {
            return "file_name COLLATE LOCALIZED";
        }
        return "file_display_order, file_name COLLATE LOCALIZED";
    }
}
