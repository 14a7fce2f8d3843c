/*
 * Base class for survey question pages hosted in SurveyPagerFragmentActivity. It reads its
 * question from the arguments in onCreate and records a view metric on each resume. Subclasses
 * supply the view, call updateSurveyQuestion to store an answered question on a background thread,
 * and the host then moves to the next page.
 */
package me.welretor.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.model.SurveyQuestion;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseSurveyQuestionFragment extends BaseFragment {

    public static final String SURVEY_QUESTION = "survey_question";
    public static final String ITEM_ID = "item_id";

    protected SurveyPagerFragmentActivity mActivity;
    protected SurveyQuestion mSurveyQuestion;
	protected String mItemId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question arrives serialized under SURVEY_QUESTION, so arguments must be set before
        // the fragment is created.
        mSurveyQuestion = (SurveyQuestion) getArguments().getSerializable(SURVEY_QUESTION);
    }

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SurveyPagerFragmentActivity or this cast throws; updateSurveyQuestion
        // relies on this field, so it needs onActivityCreated to have run.
        mActivity = (SurveyPagerFragmentActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
	    // The item id is reread on each resume. A view metric is sent only when the question has a
	    // non-blank survey id, and the item id is attached only when it is non-blank.
	    mItemId = getArguments().getString(ITEM_ID);
	    if (mSurveyQuestion!=null && StringUtils.isNotBlank(mSurveyQuestion.getSurveyId())) {
		    MetricBuilder metricBuilder = MetricBuilder
				    .create()
				    .setMetricType("view")
				    .setIdentifier("surveyQuestion");
		    TrackerHelper.TrackedSurvey trackedSurvey = new TrackerHelper.TrackedSurvey(mSurveyQuestion.getSurveyId());
		        if (StringUtils.isNotBlank(mItemId)) {
			        trackedSurvey.setItemId(mItemId);
		        }
		        metricBuilder
				        .addMetadata("Survey", trackedSurvey)
				        .addMetadata("SurveyQuestionId", mSurveyQuestion.getId())
				        .track();
	    	}
    }

    @Override
    public String getViewTrackerConstant() {
        return "surveyQuestion";
    }

    protected void updateSurveyQuestion(SurveyQuestion surveyQuestion) {
        new UpdateSurveyQuestionTask().execute(surveyQuestion);
    }

	protected void trackSubmitSurveyResponseButton(List<String> surveyResponses) {
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("submitSurveyResponseButton")
				.addMetadata("SurveyId", mSurveyQuestion.getSurveyId())
				.addMetadata("SurveyQuestionId", mSurveyQuestion.getId())
				.addMetadata("SurveyResponses", surveyResponses)
				.addMetadata("View",  getViewTrackerConstant())
				.track();
	}

    /**
     * The insert runs off the main thread; onPostExecute runs on the main thread afterwards and
     * advances the host pager.
     */
    private class UpdateSurveyQuestionTask extends AsyncTask<SurveyQuestion, Void, Void> {
        @Override
        protected Void doInBackground(SurveyQuestion... params) {
            SurveyQuestion surveyQuestion = params[0];
            Uri uri = SurveyQuestionsTable.buildSurveyQuestionForIdUri(surveyQuestion.getId());
            // Stores the question's content values at a URI built from its id.
            mActivity.getContentResolver().insert(uri, surveyQuestion.getContentValues());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mActivity.nextPage();
        }
    }

}
