/*
 * Turns a link between a user and an exhibitor item into a row of the user exhibitor mapping
 * table, with the mapping's own id from BaseModel; nothing here reads such a row back.
 */
package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.UserExhibitorMappingTable;

/**
 * Links a user (booth staff) to the exhibitor item it works for.
 */
public class UserExhibitorMapping extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String itemId;

    public ContentValues getContentValuesForUserExhibitorMapping() {
        ContentValues cv = new ContentValues();
        cv.put(UserExhibitorMappingTable.MAPPING_ID, id);
        cv.put(UserExhibitorMappingTable.USER_ID, userId);
        cv.put(UserExhibitorMappingTable.ITEM_ID, itemId);
        return cv;
    }
}
