/*
 * Network callback for submitting one survey answer: on success it writes the answer into the
 * fragment's question and passes that question to updateSurveyQuestion; on a server error or no
 * network it shows a generic error toast.
 */
package me.welretor.ui;

import android.widget.Toast;

import me.welretor.R;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Once the server took the answer of a question page, stores it with the question and goes to the next page.
 */
class SurveyAnswerCallBack extends NetworkRequestCallBack<SurveyQuestionRequest> {

    private final BaseSurveyQuestionFragment mFragment;
    private final String mAnswer;

    SurveyAnswerCallBack(BaseSurveyQuestionFragment fragment, String answer) {
        mFragment = fragment;
        mAnswer = answer;
    }

    @Override
    protected void handleResponse(ApiResponse<SurveyQuestionRequest> response) {
        mFragment.mSurveyQuestion.setAnswer(mAnswer);
        mFragment.updateSurveyQuestion(mFragment.mSurveyQuestion);
    }

    @Override
    protected void handleServerError(ResponseException exception) {
        super.handleServerError(exception);
        // The fragment may be detached by the time the response arrives, and without an activity
        // there is no context for the toast.
        if (mFragment.getActivity() != null) {
            Toast.makeText(mFragment.getActivity(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void handleNoNetwork(ResponseException exception) {
        // No network is handled exactly like a server error, so both cases show the same message.
        handleServerError(exception);
    }
}
