package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * The "surveys" table, with "survey_reference" (a survey given for an item, or globally when the item is null,
 * and whether the user started and completed it) and "survey_list_mapping" (a survey given for every item of a list).
 */
public class SurveyTable {

    public static final String SURVEY_ID = "survey_id";
    public static final String NAME = "survey_name";
    public static final String DESCRIPTION = "survey_description";
    public static final String IS_GLOBAL = "survey_is_global";
    public static final String SORT_ORDER = "survey_sort_order";
    public static final String UPDATED = "survey_updated";

    public static final String REFERENCE_STARTED = "started";
    public static final String REFERENCE_COMPLETE = "complete";

    public static final String LIST_MAPPING_ID = "list_mapping_id";
    public static final String LIST_MAPPING_SURVEY_ID = "survey_id";
    public static final String LIST_MAPPING_LIST_ID = "survey_list_id";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("surveys").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.surveys";

    public static Uri buildSurveyForId(String surveyId) {
        return CONTENT_URI.buildUpon().appendPath(surveyId).build();
    }

    public static Uri buildSurveysForItemIdUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
    }
}
