package me.welretor.db.tables;

/** The "global_search_table" FTS table: the searchable text of every item and user, filled by triggers on items and user. */
public class GlobalSearchFTSTable {

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.global_search_table";
}
