/*
 * Makes a files table row from one file of a list: its id, its list, name, url, display order and
 * update date in milliseconds.
 */
package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.FileTable;

/**
 * A file or link of a list of files.
 */
public class File extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String listId;

    private String name;

    private String url;

    private int displayOrder;

    public ContentValues makeContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FileTable.FILE_ID, id);
        cv.put(FileTable.LIST_ID, listId);
        cv.put(FileTable.NAME, name);
        cv.put(FileTable.URL, url);
        cv.put(FileTable.DISPLAY_ORDER, displayOrder);
        // toMillis gives null when there is no update date, so the column is then written as null
        // rather than 0.
        cv.put(FileTable.UPDATED, toMillis(getUpdated()));
        return cv;
    }
}
