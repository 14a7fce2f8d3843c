package me.welretor.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

/**
 * Bulk writes of {@link DBLoader}, inside the transaction that it opens.
 */
public class DBOperation {

    private final SQLiteDatabase mDb;

    public DBOperation(SQLiteDatabase db) {
        mDb = db;
    }

    /** Inserts the rows; a row with the key of a stored row replaces it. */
    public void insert(String table, List<ContentValues> rows) {
        for (ContentValues values : rows) {
            mDb.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Deletes, for each given row, the stored rows whose columns hold all of its values. */
    public void delete(String table, List<ContentValues> rows) {
        for (ContentValues values : rows) {
            StringBuilder where = new StringBuilder();
            String[] args = new String[values.size()];
            int i = 0;
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                if (i > 0) {
                    where.append(" AND ");
                }
                where.append(entry.getKey()).append(" = ?");
                args[i++] = String.valueOf(entry.getValue());
            }
            mDb.delete(table, where.toString(), args);
        }
    }
}
