/*
 * Turns one feed photo into a row of the photo feed table through getContentValues.
 */
package me.welretor.model;

import android.content.ContentValues;

import java.util.Date;

import me.welretor.db.tables.PhotoFeedTable;

/**
 * A photo of the event's photo feed, posted with a check-in.
 */
public class PhotoFeed extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String imageUrl;

    private String caption;

    private Date created;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The inherited id is stored in the ACTIVITY_ID column, which serves as the photo's key in
        // that table.
        cv.put(PhotoFeedTable.ACTIVITY_ID, id);
        cv.put(PhotoFeedTable.USER_ID, userId);
        cv.put(PhotoFeedTable.IMAGE_URL, imageUrl);
        cv.put(PhotoFeedTable.CAPTION, caption);
        // The creation time goes in as milliseconds through toMillis.
        cv.put(PhotoFeedTable.CREATED, toMillis(created));
        return cv;
    }
}
