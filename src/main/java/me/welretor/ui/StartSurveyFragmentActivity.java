/*
 * Shows the name and description of one survey, looked up by the "survey_id" extra, and forwards
 * the same extras to the question pager when the user taps start. createIntent builds the launch
 * intent. onCreate reads the survey row once and closes the cursor before it wires the button. If
 * the row is missing, an error message replaces the name and the start button is hidden, so the
 * pager cannot be opened for a survey that was not found.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.tables.SurveyTable;

/**
 * The name and description of a survey (given for an item or global); "start" opens its questions.
 */
public class StartSurveyFragmentActivity extends BaseFragmentActivity {

    /**
     * Extra keys; SurveyPagerFragmentActivity reads these same keys from the forwarded intent.
     */
    public static final String SURVEY_ID = "survey_id";
    public static final String ITEM_ID = "item_id";
    public static final String ACTIVITY_ID = "activity_id";

    public static Intent createIntent(Context context, String surveyId, String itemId, String activityId) {
        return new Intent(context, StartSurveyFragmentActivity.class).putExtra(SURVEY_ID, surveyId)
                .putExtra(ITEM_ID, itemId).putExtra(ACTIVITY_ID, activityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_survey);
        Cursor cursor = getContentResolver().query(SurveyTable.buildSurveyForId(getIntent().getStringExtra(SURVEY_ID)),
                new String[]{SurveyTable.NAME, SurveyTable.DESCRIPTION}, null, null, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                ((TextView) findViewById(R.id.survey_name)).setText(R.string.generic_error_message);
                findViewById(R.id.start_survey_button).setVisibility(View.GONE);
                return;
            }
            // Column 0 is NAME and column 1 is DESCRIPTION, matching the order of the projection
            // above.
            setTitle(cursor.getString(0));
            ((TextView) findViewById(R.id.survey_name)).setText(cursor.getString(0));
            ((TextView) findViewById(R.id.survey_description)).setText(cursor.getString(1));
        } finally {
            // This close also runs on the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        findViewById(R.id.start_survey_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying getIntent keeps all three extras, so the pager receives the survey, item
                // and activity ids unchanged; finish removes this screen so that back does not
                // return to it.
                startActivity(new Intent(getIntent()).setClass(StartSurveyFragmentActivity.this,
                        SurveyPagerFragmentActivity.class));
                finish();
            }
        });
    }
}
