/*
 * Declares the column names, content URI and MIME type for survey question rows, and builds the
 * URI of a single question from its id.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * The "survey_questions" table: the questions of a survey and the answer the user gave (null until answered).
 */
public class SurveyQuestionsTable {

    public static final String QUESTION_ID = "question_id";
    public static final String SURVEY_ID = "survey_id";
    public static final String TEXT = "question_text";
    public static final String TYPE = "question_type";
    public static final String CHOICES = "question_choices";
    public static final String ANSWER = "question_answer";
    /**
     * Marks a question that must be answered.
     */
    public static final String IS_REQUIRED = "question_is_required";
    /**
     * The position of the question within its survey.
     */
    public static final String SORT_ORDER = "question_sort_order";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("survey_questions").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.survey_questions";

    /**
     * Adds the question id as one path segment, e.g. base/survey_questions/4.
     */
    public static Uri buildSurveyQuestionForIdUri(String questionId) {
        return CONTENT_URI.buildUpon().appendPath(questionId).build();
    }
}
