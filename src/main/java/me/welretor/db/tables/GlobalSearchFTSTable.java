package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "global_search_table" FTS table: the searchable text of every item and user, filled by triggers on items and user. */
public class GlobalSearchFTSTable {

    public static final String TABLE_NAME = "global_search_table";

    public static final String ITEM_ID = "global_search_item_id";
    public static final String USER_ID = "global_search_user_id";
    public static final String BODY = "gloab_search_body";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("global_search").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.global_search_table";

    public static Uri buildGlobalSearchUri(String keyword) {
        return CONTENT_URI.buildUpon().appendPath(keyword).build();
    }
}
