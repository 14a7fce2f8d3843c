package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Surveys, global or given for items (directly or through their list), and the user's progress in them.
 */
public class SurveyDAO {

    private static final String DEFAULT_SORT = "surveys.survey_sort_order, surveys.survey_name";

    private final SQLiteDatabase mDb;

    public SurveyDAO(SQLiteDatabase db) {
        mDb = db;
    }

    /** The global surveys. */
    public Cursor getGlobalSurveys(String[] projection, String sortOrder) {
        return UserDAO.query(mDb, DDProvider.Joins.SURVEYS_REFERENCES_JOIN, projection,
                "surveys.survey_is_global = 1 AND survey_reference.item_id IS NULL", null, sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    public Cursor getSurveyById(Uri uri, String[] projection) {
        return UserDAO.query(mDb, DDProvider.Joins.SURVEYS_REFERENCES_JOIN, projection, "surveys.survey_id = ?",
                new String[]{uri.getLastPathSegment()}, null);
    }

    /** The survey of surveys/item/&lt;itemId&gt;/ids/&lt;surveyId&gt;. */
    public Cursor getSurveyBySurveyAndItemId(Uri uri, String[] projection, String sortOrder) {
        return UserDAO.query(mDb, DDProvider.Joins.SURVEYS_REFERENCES_JOIN, projection, "surveys.survey_id = ? AND survey_reference.item_id = ?",
                new String[]{uri.getLastPathSegment(), uri.getPathSegments().get(2)}, sortOrder);
    }

    public Cursor getSurveyReference(String[] projection) {
        return UserDAO.query(mDb, "survey_reference", projection, null, null, null);
    }

    /** The surveys of the item of surveys/item/&lt;id&gt;: given for it, or for its list. */
    public Cursor getSurveysForItemId(Uri uri, String[] projection, String sortOrder) {
        String itemId = uri.getLastPathSegment();
        return UserDAO.query(mDb, "surveys LEFT OUTER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id"
                        + " AND survey_reference.item_id = ?", projection,
                "survey_reference.item_id IS NOT NULL OR surveys.survey_id IN (SELECT survey_id FROM survey_list_mapping"
                        + " WHERE survey_list_id IN (SELECT list_id FROM items WHERE id = ?))",
                new String[]{itemId, itemId}, sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    /**
     * Marks the surveys as started once one of their questions is answered, and as complete once all are
     * (for the survey_id query parameter only when it is set).
     */
    public void updateStartedAndCompletedSurveys(Uri uri) {
        String surveyId = uri.getQueryParameter("survey_id");
        String answered = "SELECT count(*) FROM survey_questions q WHERE q.survey_id = survey_reference.survey_id AND q.question_answer IS NOT NULL";
        String unanswered = "SELECT count(*) FROM survey_questions q WHERE q.survey_id = survey_reference.survey_id AND q.question_answer IS NULL";
        mDb.execSQL("UPDATE survey_reference SET started = ((" + answered + ") > 0), complete = ((" + answered + ") > 0 AND ("
                        + unanswered + ") = 0)" + (surveyId == null ? "" : " WHERE survey_id = ?"),
                surveyId == null ? new Object[0] : new Object[]{surveyId});
    }
}
