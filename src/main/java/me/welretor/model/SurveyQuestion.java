/*
 * Holds a survey question and moves it between a survey_questions row and ContentValues. Choices
 * live in one text column as a JSON array, parsed with Gson on read and serialized on write. The
 * answer is the only field that can change after reading.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import me.welretor.db.tables.SurveyQuestionsTable;

/**
 * A question of a survey, its choices (stored as JSON) and the user's answer.
 */
public class SurveyQuestion extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String surveyId;

    private String text;

    private String type;

    private List<String> choices;

    private String answer;

    private boolean isRequired;

    private int sortOrder;

    /** Reads a question from a row of survey_questions. */
    public SurveyQuestion(Cursor cursor) {
        id = getString(cursor, SurveyQuestionsTable.QUESTION_ID);
        surveyId = getString(cursor, SurveyQuestionsTable.SURVEY_ID);
        text = getString(cursor, SurveyQuestionsTable.TEXT);
        type = getString(cursor, SurveyQuestionsTable.TYPE);
        String json = getString(cursor, SurveyQuestionsTable.CHOICES);
        // A null column gives a null list rather than an empty one. A stored ["Yes","No"] gives a
        // fixed-size list of two, which cannot be added to.
        choices = json == null ? null : Arrays.asList(new Gson().fromJson(json, String[].class));
        answer = getString(cursor, SurveyQuestionsTable.ANSWER);
        isRequired = getBoolean(cursor, SurveyQuestionsTable.IS_REQUIRED);
        sortOrder = getInt(cursor, SurveyQuestionsTable.SORT_ORDER);
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SurveyQuestionsTable.QUESTION_ID, id);
        cv.put(SurveyQuestionsTable.SURVEY_ID, surveyId);
        cv.put(SurveyQuestionsTable.TEXT, text);
        cv.put(SurveyQuestionsTable.TYPE, type);
        // Null choices stay a null column, so reading the row back gives null again; otherwise the
        // list becomes a JSON array such as ["Yes","No"].
        cv.put(SurveyQuestionsTable.CHOICES, choices == null ? null : new Gson().toJson(choices));
        cv.put(SurveyQuestionsTable.ANSWER, answer);
        cv.put(SurveyQuestionsTable.IS_REQUIRED, isRequired ? 1 : 0);
        cv.put(SurveyQuestionsTable.SORT_ORDER, sortOrder);
        return cv;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public List<String> getChoices() {
        return choices;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Sets the answer in memory only; it reaches the table when getContentValues is written again.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
