/*
 * Syncs feed photos through the content resolver with one delete or insert per photo on its own
 * URI. Reads join each photo to its author and sort newest first by default.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import me.welretor.db.tables.PhotoFeedTable;
import me.welretor.model.BaseModel;
import me.welretor.model.PhotoFeed;

/**
 * The photos posted to the activity feed, with their author.
 */
public class PhotoFeedDao extends BaseDao {

    @Override
    public String type() {
        return "PhotoFeed";
    }

    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        // Photos are written one by one, with no batch or transaction, so an exception midway
        // leaves the earlier changes applied.
        for (BaseModel model : data) {
            PhotoFeed photo = (PhotoFeed) model;
            if (photo.isDisabled()) {
                context.getContentResolver().delete(PhotoFeedTable.buildPhotoUri(photo.getId()), null, null);
            } else {
                context.getContentResolver().insert(PhotoFeedTable.buildPhotoUri(photo.getId()), photo.getContentValues());
            }
        }
        // A single notification on the table URI after the loop covers every changed photo.
        context.getContentResolver().notifyChange(PhotoFeedTable.CONTENT_URI, null);
    }

    public Cursor getPhotoFeed(String[] projection, String sortOrder, SQLiteDatabase db) {
        // The left outer join keeps a photo whose author has no user row, with null user columns.
        return UserDAO.query(db, "photo_feed LEFT OUTER JOIN user ON photo_feed.photo_user_id = user.user_id", projection, null, null,
                sortOrder == null ? "photo_feed.photo_created DESC" : sortOrder);
    }
}
