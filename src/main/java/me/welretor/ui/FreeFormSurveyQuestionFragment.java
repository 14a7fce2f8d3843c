/*
 * Shows a survey question with its choice list hidden and a text field, and submits the trimmed
 * text as the answer, recording the submit first.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;

import me.welretor.R;
import me.welretor.api.ServerApi;

/**
 * A survey question answered with free text.
 */
public class FreeFormSurveyQuestionFragment extends BaseSurveyQuestionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_question, container, false);
        ((TextView) view.findViewById(R.id.survey_question_text)).setText(mSurveyQuestion.getText());
        // A free text answer needs only the answer field, so the choice list of the shared layout
        // is removed.
        view.findViewById(R.id.survey_question_choices).setVisibility(View.GONE);
        final EditText answer = (EditText) view.findViewById(R.id.survey_question_answer);
        view.findViewById(R.id.survey_question_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is dropped, so "  yes " is sent as "yes"; an answer made
                // only of spaces sends nothing.
                String text = answer.getText().toString().trim();
                if (!text.isEmpty()) {
                    trackSubmitSurveyResponseButton(Collections.singletonList(text));
                    // The callback also receives the answer text itself.
                    ServerApi.answerFreeFormQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), text,
                            mItemId, mActivity.getActivityId(),
                            new SurveyAnswerCallBack(FreeFormSurveyQuestionFragment.this, text));
                }
            }
        });
        return view;
    }
}
