/*
 * Builds the row of a survey-to-list link from its own id, survey id and list id, using the list
 * mapping columns kept in the survey table; only the survey id can be read.
 */
package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.SurveyTable;

/**
 * Attaches a survey to every item of a list.
 */
public class SurveyListMapping extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String surveyId;

    private String listId;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SurveyTable.LIST_MAPPING_ID, id);
        cv.put(SurveyTable.LIST_MAPPING_SURVEY_ID, surveyId);
        cv.put(SurveyTable.LIST_MAPPING_LIST_ID, listId);
        return cv;
    }

    public String getSurveyId() {
        return surveyId;
    }
}
