package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Lists (topics) of the event.
 */
public class ListDAO {

    private final SQLiteDatabase mDb;

    public ListDAO(SQLiteDatabase db) {
        mDb = db;
    }

    /** The lists of the subject of list/subject/&lt;id&gt;. */
    public Cursor getListBySubjectId(Uri uri, String[] projection, String sortOrder) {
        return UserDAO.query(mDb, "list", projection, "subject_id = ?", new String[]{uri.getLastPathSegment()}, sortOrder);
    }

    /** The lists of a subject whose name holds the term: list/subject/&lt;id&gt;/search/&lt;term&gt;. */
    public Cursor searchListBySubjectId(Uri uri, String[] projection, String sortOrder) {
        String subjectId = uri.getPathSegments().get(2);
        String term = uri.getPathSegments().get(4).trim();
        return UserDAO.query(mDb, "list", projection, "subject_id = ? AND name LIKE ?", new String[]{subjectId, "%" + term + "%"},
                sortOrder);
    }

    /** The type and name of the list of list/listtype/&lt;id&gt;. */
    public Cursor getListType(Uri uri) {
        return mDb.rawQuery("SELECT type, name FROM list WHERE list_id = ?", new String[]{uri.getLastPathSegment()});
    }
}
