/*
 * Runs a plain query on the table named by the Table query parameter. The caller's projection,
 * selection, arguments and sort order go straight to SQLiteDatabase.query, with no grouping.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Plain queries of a table for the plugins (react_query_local?Table=&lt;name&gt;).
 */
public class ReactDAO {

    public Cursor runReactQuery(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs,
                                String sortOrder) {
        return db.query(uri.getQueryParameter("Table"), projection, selection, selectionArgs, null, null, sortOrder);
    }
}
