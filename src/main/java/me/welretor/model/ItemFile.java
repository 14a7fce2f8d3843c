/*
 * Carries one attachment row between SQLite and the app. The Cursor constructor reads the five
 * ItemFileTable columns by name and makeContentValues writes the same five back, so a row that is
 * read and then written again keeps its values.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import me.welretor.db.tables.ItemFileTable;

/**
 * A file or link attached to an item.
 */
public class ItemFile extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private String name;

    private String url;

    private int displayOrder;

    /**
     * Leaves displayOrder at 0 and every other field null until the setters fill them.
     */
    public ItemFile() {
    }

    public ItemFile(Cursor cursor) {
        id = getString(cursor, ItemFileTable.ITEM_FILE_ID);
        itemId = getString(cursor, ItemFileTable.ITEM_ID);
        name = getString(cursor, ItemFileTable.NAME);
        url = getString(cursor, ItemFileTable.URL);
        displayOrder = getInt(cursor, ItemFileTable.DISPLAY_ORDER);
    }

    public ContentValues makeContentValues() {
        ContentValues cv = new ContentValues();
        // The inherited id goes into the ITEM_FILE_ID column, the same column the Cursor
        // constructor reads it back from.
        cv.put(ItemFileTable.ITEM_FILE_ID, id);
        cv.put(ItemFileTable.ITEM_ID, itemId);
        cv.put(ItemFileTable.NAME, name);
        cv.put(ItemFileTable.URL, url);
        cv.put(ItemFileTable.DISPLAY_ORDER, displayOrder);
        return cv;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
