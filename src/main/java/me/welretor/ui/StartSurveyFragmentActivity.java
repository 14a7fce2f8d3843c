package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/* SKELETON: to be filled by its owner */
public class StartSurveyFragmentActivity extends FragmentActivity {
    public static Intent createIntent(Context context, String surveyId, String itemId, String activityId) {
        return new Intent(context, StartSurveyFragmentActivity.class);
    }
}
