/*
 * Reads and writes the blocked chat users through the ContentResolver. Adding inserts a row with
 * the user's id, removing deletes through a per-user URI, and lookups scan the stored ids.
 */
package me.welretor.cache.channels;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;

/**
 * The users blocked in the chat, kept in the channel_blocked_user table: their messages are left out of the rooms.
 */
public class ChannelBlockManager {

    private static final String[] PROJECTION = {"channel_blocked_user.user_id"};

    private final Context mContext;

    public ChannelBlockManager(Context context) {
        // Keeps the application context, so the manager can outlive the caller's Activity.
        mContext = context.getApplicationContext();
    }

    public void addToCache(ChannelBlockedUser blockedUser) {
        ContentValues values = new ContentValues();
        values.put(ChannelBlockUserTable.USER_ID, blockedUser.getUserId());
        mContext.getContentResolver().insert(ChannelBlockUserTable.CONTENT_URI, values);
    }

    public void removeFromCache(String userId) {
        mContext.getContentResolver().delete(ChannelBlockUserTable.buildBlockedUserUri(userId), null, null);
    }

    public boolean isUserBlocked(String userId) {
        return getBlockedUser(userId) != null;
    }

    public ChannelBlockedUser getBlockedUser(String userId) {
        // Fetches the id of every blocked user and compares them one by one, so each lookup is a
        // pass over the whole table.
        Cursor cursor = mContext.getContentResolver().query(ChannelBlockUserTable.CONTENT_URI, PROJECTION, null, null, null);
        // A provider that returns no cursor counts as no block.
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(0).equals(userId)) {
                    // The object is built from the argument, since the row holds only the id.
                    return new ChannelBlockedUser(userId);
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
