/*
 * Turns a directed link between two items into a row of the relationship table, with the source
 * and target in separate columns and the kind of link as a type string.
 */
package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.ItemRelationshipTable;

/**
 * A link between two items, such as "SessionToSpeaker" or "SessionToExhibitor".
 */
public class ItemRelationship extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String sourceItemId;

    private String targetItemId;

    private String type;

    public ContentValues makeContentValues() {
        ContentValues cv = new ContentValues();
        // The inherited id becomes the relationship's own key.
        cv.put(ItemRelationshipTable.ITEM_RELATIONSHIP_ID, id);
        cv.put(ItemRelationshipTable.SOURCE_ITEM_ID, sourceItemId);
        cv.put(ItemRelationshipTable.TARGET_ITEM_ID, targetItemId);
        cv.put(ItemRelationshipTable.TYPE, type);
        return cv;
    }
}
