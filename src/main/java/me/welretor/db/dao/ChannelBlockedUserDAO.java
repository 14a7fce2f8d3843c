package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The users blocked in the chat, with their profile.
 */
public class ChannelBlockedUserDAO {

    public Cursor getAllBlockedUsers(String[] projection, SQLiteDatabase db) {
        return UserDAO.query(db, "channel_blocked_user LEFT OUTER JOIN user ON channel_blocked_user.user_id = user.user_id",
                projection, null, null, "user.last_name COLLATE LOCALIZED");
    }
}
