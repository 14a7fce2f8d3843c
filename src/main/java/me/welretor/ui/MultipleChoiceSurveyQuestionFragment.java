/*
 * Shows a survey question's choices as a single-choice list and sends the checked choice as the
 * answer; nothing is sent until a choice is checked.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.ServerApi;

/**
 * A survey question answered by picking one of its choices.
 */
public class MultipleChoiceSurveyQuestionFragment extends BaseSurveyQuestionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_question, container, false);
        ((TextView) view.findViewById(R.id.survey_question_text)).setText(mSurveyQuestion.getText());
        // The choice list takes the place of the shared layout's free text field.
        view.findViewById(R.id.survey_question_answer).setVisibility(View.GONE);
        final ListView choices = (ListView) view.findViewById(R.id.survey_question_choices);
        choices.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        choices.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice,
                mSurveyQuestion.getChoices()));
        view.findViewById(R.id.survey_question_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> answers = new ArrayList<>();
                // The array maps list positions to checked flags and can hold positions whose flag
                // is false, so only entries set to true count.
                SparseBooleanArray checked = choices.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        // Each checked position indexes the same choices list that the adapter
                        // shows: with choices A, B and C and B checked, the answers are [B].
                        answers.add(mSurveyQuestion.getChoices().get(checked.keyAt(i)));
                    }
                }
                // With nothing checked, the click does nothing.
                if (!answers.isEmpty()) {
                    trackSubmitSurveyResponseButton(answers);
                    // The server gets the list; the callback gets the answers joined by commas,
                    // "B" in the example above.
                    ServerApi.answerMultipleChoiceQuestion(mSurveyQuestion.getSurveyId(), mSurveyQuestion.getId(), answers,
                            mItemId, mActivity.getActivityId(),
                            new SurveyAnswerCallBack(MultipleChoiceSurveyQuestionFragment.this, TextUtils.join(",", answers)));
                }
            }
        });
        return view;
    }
}
