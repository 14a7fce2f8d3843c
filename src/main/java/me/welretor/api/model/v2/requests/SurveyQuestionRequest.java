package me.welretor.api.model.v2.requests;

import java.util.List;

/**
 * Body of an answer to a survey question: free text or the chosen answers.
 */
public class SurveyQuestionRequest {

    private String surveyId;

    private String questionId;

    private String itemId;

    private String answer;

    private List<String> answerIds;

    private String activityId;
}
