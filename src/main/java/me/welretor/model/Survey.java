/*
 * Maps a survey between a cursor row and the ContentValues of the survey table. The stored fields
 * go both ways. Started and complete come only from the query's reference columns and are never
 * written back, so they hold the item's state, not the survey's.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import me.welretor.db.tables.SurveyTable;

/**
 * A survey of the event; a global survey belongs to no item.
 */
public class Survey extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private boolean isGlobal;

    private int sortOrder;

    /**
     * Transient, so Java serialization and Gson skip it; it is rebuilt from each query row.
     */
    private transient boolean started;

    private transient boolean complete;

    /** Reads a survey from a row of the survey query, with its state for the item (started, complete). */
    public Survey(Cursor cursor) {
        id = getString(cursor, SurveyTable.SURVEY_ID);
        name = getString(cursor, SurveyTable.NAME);
        description = getString(cursor, SurveyTable.DESCRIPTION);
        isGlobal = getBoolean(cursor, SurveyTable.IS_GLOBAL);
        sortOrder = getInt(cursor, SurveyTable.SORT_ORDER);
        started = getBoolean(cursor, SurveyTable.REFERENCE_STARTED);
        complete = getBoolean(cursor, SurveyTable.REFERENCE_COMPLETE);
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SurveyTable.SURVEY_ID, id);
        cv.put(SurveyTable.NAME, name);
        cv.put(SurveyTable.DESCRIPTION, description);
        // Booleans are stored as 1 or 0. The updated time comes from BaseModel and is stored in
        // milliseconds.
        cv.put(SurveyTable.IS_GLOBAL, isGlobal ? 1 : 0);
        cv.put(SurveyTable.SORT_ORDER, sortOrder);
        cv.put(SurveyTable.UPDATED, toMillis(getUpdated()));
        return cv;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    public String getName() {
        return name;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isComplete() {
        return complete;
    }
}
