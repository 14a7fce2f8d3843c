/*
 * Turns a list's settings into a row of the list table through getContentValues, with the list
 * type stored as its enum ordinal.
 */
package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.ListTable;

/**
 * A list of the event (sessions, speakers, exhibitors, a topic, ...), its kind and how its items are sorted.
 */
public class ListConfig extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private ListType type;

    private int sort;

    private String subjectId;

    private String description;

    private String imageUrl;

    private int sortOrder;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ListTable.LIST_ID, id);
        cv.put(ListTable.NAME, name);
        // A missing type is stored as REGULAR, ordinal 0, and AGENDA is stored as 1. Because rows
        // keep only the position, reordering ListType changes what the stored rows mean.
        cv.put(ListTable.TYPE, (type == null ? ListType.REGULAR : type).ordinal());
        // Stored as the plain int the field holds, with no conversion.
        cv.put(ListTable.SORT, sort);
        cv.put(ListTable.SUBJECT_ID, subjectId);
        cv.put(ListTable.DESCRIPTION, description);
        cv.put(ListTable.IMAGE_URL, imageUrl);
        cv.put(ListTable.SORT_ORDER, sortOrder);
        return cv;
    }
}
