package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.BoothTable;

/**
 * A booth of the venue map: its name (an exhibitor item's booth identifier), its level and its
 * rectangle in map pixels.
 */
public class Booth extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private String levelId;

    private float left;

    private float top;

    private float right;

    private float bottom;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(BoothTable.ID, id);
        cv.put(BoothTable.NAME, name);
        cv.put(BoothTable.LEVEL_ID, levelId);
        cv.put(BoothTable.LEFT, left);
        cv.put(BoothTable.TOP, top);
        cv.put(BoothTable.RIGHT, right);
        cv.put(BoothTable.BOTTOM, bottom);
        cv.put(BoothTable.UPDATED, toMillis(getUpdated()));
        return cv;
    }
}
