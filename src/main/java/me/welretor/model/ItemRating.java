/*
 * Turns one rating into a row of the ratings table through getContentValues; no method here reads
 * a row back.
 */
package me.welretor.model;

import android.content.ContentValues;

import java.util.Date;

import me.welretor.db.tables.ItemRatingsTable;

/**
 * A user's rating (and comment) of an item.
 */
public class ItemRating extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private String userId;

    private int rating;

    private String comment;

    private Date created;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ItemRatingsTable.RATING_ID, id);
        cv.put(ItemRatingsTable.ITEM_ID, itemId);
        cv.put(ItemRatingsTable.USER_ID, userId);
        cv.put(ItemRatingsTable.RATING, rating);
        cv.put(ItemRatingsTable.COMMENT, comment);
        // The creation time is stored as milliseconds through the inherited toMillis.
        cv.put(ItemRatingsTable.CREATED, toMillis(created));
        return cv;
    }
}
