/*
 * Turns a badge read from the event API into a ContentValues row for the badges table, one column
 * per field, with the inherited id stored as the badge id.
 */
package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.BadgesTable;

/**
 * A badge that users earn at the event.
 */
public class Badge extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private String imageUrl;

    /**
     * Stored as it is in the sort order column.
     */
    private int sortOrder;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(BadgesTable.BADGE_ID, id);
        cv.put(BadgesTable.NAME, name);
        cv.put(BadgesTable.DESCRIPTION, description);
        cv.put(BadgesTable.IMAGE_URL, imageUrl);
        cv.put(BadgesTable.SORT_ORDER, sortOrder);
        return cv;
    }
}
