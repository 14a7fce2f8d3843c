/*
 * Reads and writes the favourite and following rows directly on the app's writable database
 * through one shared instance. Every favourite write calls notifyChanged, which tells content
 * observers of the items and queues the listener calls on the main thread. Reads return lists or
 * booleans built from cursors that are closed before returning.
 */
package me.welretor.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.db.dao.DataBaseHelper;
import me.welretor.db.tables.ItemTable;

/**
 * The user's context: favourite (bookmarked) items, the waitlisted ones among them, and the users he follows.
 * It is kept in the local database ("favorite" and "connection" tables) and listeners hear of its changes on
 * the main thread.
 */
public class UserContextCacheImpl {

    private static final UserContextCacheImpl sInstance = new UserContextCacheImpl();

    /**
     * A copy-on-write list, so listeners can be added or removed while notifyChanged iterates
     * without a ConcurrentModificationException.
     */
    private final List<UserContextCacheListener> mListeners = new CopyOnWriteArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static UserContextCacheImpl getInstance() {
        return sInstance;
    }

    public void addListener(UserContextCacheListener listener) {
        // Adding the same listener twice keeps one entry, so it is told once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(UserContextCacheListener listener) {
        mListeners.remove(listener);
    }

    /** The ids of the favourite items (a new list). */
    public List<String> getFavoriteItemIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("SELECT item_id FROM favorite", null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public boolean isFavorite(String itemId) {
        return exists("SELECT 1 FROM favorite WHERE item_id = ?", itemId);
    }

    public boolean isWaitlisted(String itemId) {
        return exists("SELECT 1 FROM favorite WHERE item_id = ? AND waitlisted = 1", itemId);
    }

    public boolean isFollowing(String userId) {
        // A row matches when the given user is the connection and the signed-in user, read from
        // StateManager, is the follower.
        return exists("SELECT 1 FROM connection WHERE connection_user_id = ? AND following_user_id = ?", userId,
                String.valueOf(StateManager.getUserId(WelreTorApplication.getInstance())));
    }

    public void storeFavorite(String itemId, boolean waitlisted) {
        ContentValues values = new ContentValues();
        values.put("item_id", itemId);
        // Stored as 1 or 0, the value that isWaitlisted tests for.
        values.put("waitlisted", waitlisted ? 1 : 0);
        getDatabase().insert("favorite", null, values);
        notifyChanged();
    }

    public void deleteFavorite(String itemId) {
        getDatabase().delete("favorite", "item_id = ?", new String[]{itemId});
        notifyChanged();
    }

    /** Replaces every favourite with the given items; the waitlisted ones among them are waitlisted. */
    public void storeFavorites(List<String> itemIds, List<String> waitlistedItemIds) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Everything is deleted inside the transaction, so a failure partway rolls back to the
            // old favourites. The exception then skips notifyChanged, so no notification is sent.
            db.delete("favorite", null, null);
            for (String itemId : itemIds) {
                ContentValues values = new ContentValues();
                values.put("item_id", itemId);
                // An id that appears only in the waitlist is not stored. For example, items [a, b]
                // with waitlisted [b, c] store a as 0 and b as 1.
                values.put("waitlisted", waitlistedItemIds.contains(itemId) ? 1 : 0);
                db.insert("favorite", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged();
    }

    /** Tells the listeners and the observers of the items that the user's context changed. */
    private void notifyChanged() {
        // Observers of the item URI are told right away on the calling thread; the listener calls
        // are queued for the main thread.
        WelreTorApplication.getInstance().getContentResolver().notifyChange(ItemTable.CONTENT_URI, null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UserContextCacheListener listener : mListeners) {
                    listener.userContextCacheUpdated();
                }
            }
        });
    }

    private boolean exists(String sql, String... args) {
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            // moveToFirst is true exactly when the query yields at least one row.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private SQLiteDatabase getDatabase() {
        return DataBaseHelper.getInstance(WelreTorApplication.getInstance()).getWritableDatabase();
    }
}
