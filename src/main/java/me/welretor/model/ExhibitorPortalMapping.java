/*
 * Builds the ContentValues row for the exhibitor portal mapping table from the mapping's own id
 * and the item and user ids it links. No update date is written.
 */
package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.ExhibitorPortalMappingTable;

/**
 * Links an exhibitor item to a user of the exhibitor portal.
 */
public class ExhibitorPortalMapping extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private String userId;

    public ContentValues getContentValuesForExhibitorPortalMapping() {
        ContentValues cv = new ContentValues();
        cv.put(ExhibitorPortalMappingTable.MAPPING_ID, id);
        cv.put(ExhibitorPortalMappingTable.ITEM_ID, itemId);
        cv.put(ExhibitorPortalMappingTable.USER_ID, userId);
        return cv;
    }
}
