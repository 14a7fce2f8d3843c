/*
 * Loads every question of the survey, in SORT_ORDER, into mQuestions and shows them one per page
 * with a FragmentStatePagerAdapter. Each page is a multiple-choice or free-form fragment, chosen
 * by the question's type, and receives the question and the item id. After a question is answered,
 * nextPage asks the provider to refresh the survey's completion state and then moves one page on,
 * or finishes after the last page. mQuestions is filled once in onCreate and read by the adapter,
 * so its order decides the page order.
 */
package me.welretor.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.model.SurveyQuestion;

/**
 * The questions of a survey, one page each in their order; answering one goes to the next, and after the last
 * the survey is marked complete and closed. Started with the extras of StartSurveyFragmentActivity.
 */
public class SurveyPagerFragmentActivity extends BaseFragmentActivity {

    public static final String MULTIPLE_CHOICE = "MULTIPLE_CHOICE";

    private final List<SurveyQuestion> mQuestions = new ArrayList<>();
    private ViewPager mPager;
    private String mSurveyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_pager);
        mSurveyId = getIntent().getStringExtra(StartSurveyFragmentActivity.SURVEY_ID);
        // The URI ends in survey/<id>, and "*" asks for all columns so that SurveyQuestion can
        // read each row.
        Cursor cursor = getContentResolver().query(SurveyQuestionsTable.CONTENT_URI.buildUpon().appendPath("survey")
                .appendPath(mSurveyId).build(), new String[]{"*"}, null, null, SurveyQuestionsTable.SORT_ORDER);
        while (cursor.moveToNext()) {
            mQuestions.add(new SurveyQuestion(cursor));
        }
        cursor.close();
        mPager = (ViewPager) findViewById(R.id.survey_pager);
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                SurveyQuestion question = mQuestions.get(position);
                // Any type other than MULTIPLE_CHOICE, including null, gets the free-form page.
                Fragment fragment = MULTIPLE_CHOICE.equals(question.getType())
                        ? new MultipleChoiceSurveyQuestionFragment() : new FreeFormSurveyQuestionFragment();
                Bundle args = new Bundle();
                args.putSerializable(BaseSurveyQuestionFragment.SURVEY_QUESTION, question);
                args.putString(BaseSurveyQuestionFragment.ITEM_ID, getIntent().getStringExtra(StartSurveyFragmentActivity.ITEM_ID));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return mQuestions.size();
            }
        });
    }

    public String getActivityId() {
        return getIntent().getStringExtra(StartSurveyFragmentActivity.ACTIVITY_ID);
    }

    /** Shows the next question, or closes the survey after the last; the survey's started/complete state follows. */
    public void nextPage() {
        // The ContentValues is empty; the path and the survey id parameter are what the update
        // receives.
        Uri uri = SurveyQuestionsTable.CONTENT_URI.buildUpon().appendPath("update_completed_surveys")
                .appendQueryParameter(SurveyQuestionsTable.SURVEY_ID, mSurveyId).build();
        getContentResolver().update(uri, new ContentValues(), null, null);
        // Example: with 3 questions, pages 0 and 1 advance; on page 2, 2 + 1 is not below 3, so
        // the activity finishes.
        if (mPager.getCurrentItem() + 1 < mQuestions.size()) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            finish();
        }
    }
}
