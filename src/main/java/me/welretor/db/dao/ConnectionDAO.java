package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Who follows whom: a "connection" row says that following_user_id follows connection_user_id.
 */
public class ConnectionDAO {

    private final SQLiteDatabase mDb;

    public ConnectionDAO(SQLiteDatabase db) {
        mDb = db;
    }

    /** The users who follow the user of user/followed_by/&lt;id&gt;. */
    public Cursor getUserFollowedBy(Uri uri, String[] projection, String sortOrder) {
        return UserDAO.query(mDb, DDProvider.Joins.USER_JOINS_CONNECIONS_FOLLOWED_BY, projection, "connection.connection_user_id = ?",
                new String[]{uri.getLastPathSegment()}, sortOrder);
    }

    /** The users whom the user of user/following/&lt;id&gt; follows. */
    public Cursor getUserFollowing(Uri uri, String[] projection, String sortOrder) {
        return UserDAO.query(mDb, DDProvider.Joins.USER_JOINS_CONNECIONS_FOLLOWING, projection, "connection.following_user_id = ?",
                new String[]{uri.getLastPathSegment()}, sortOrder);
    }
}
