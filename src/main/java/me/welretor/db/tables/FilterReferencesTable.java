package me.welretor.db.tables;

/** The "filter_reference" table: which filters an item carries. */
public class FilterReferencesTable {

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.filter_reference";
}
