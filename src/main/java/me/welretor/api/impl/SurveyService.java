/*
 * Posts answers to survey questions, either multiple-choice option ids or free text. Every answer
 * goes to the same questions/answers path built by answersPath. The overloads without an item id
 * pass null for it and delegate to the full version, which sends optional item and activity ids in
 * the body.
 */
package me.welretor.api.impl;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Answers to survey questions, for the event or for an item.
 */
public class SurveyService extends BaseService {

    public SurveyService(ServiceProvider provider) {
        super(provider);
    }

    /**
     * Both ids go through enc, giving "surveys/<survey>/questions/<question>/answers".
     */
    private static String answersPath(String surveyId, String questionId) {
        return "surveys/" + enc(surveyId) + "/questions/" + enc(questionId) + "/answers";
    }

    public void answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds,
                                             String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        // The event-level form, which passes a null item id to the overload below.
        answerMultipleChoiceQuestion(surveyId, questionId, optionIds, null, activityId, callBack);
    }

    public void answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds, String itemId,
                                             String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        // The body carries the chosen ids under "optionIds", with "itemId" and "activityId" beside
        // them. Any of these may be null when called from the shorter overload.
        send(POST, answersPath(surveyId, questionId),
                body("optionIds", optionIds, "itemId", itemId, "activityId", activityId),
                SurveyQuestionRequest.class, callBack);
    }

    public void answerFreeFormQuestion(String surveyId, String questionId, String answer, String activityId,
                                       NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        // The event-level form, which delegates with a null item id.
        answerFreeFormQuestion(surveyId, questionId, answer, null, activityId, callBack);
    }

    public void answerFreeFormQuestion(String surveyId, String questionId, String answer, String itemId,
                                       String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        // Same path as the multiple-choice answer; only the body differs, with the text under
        // "answer" in place of "optionIds".
        send(POST, answersPath(surveyId, questionId),
                body("answer", answer, "itemId", itemId, "activityId", activityId),
                SurveyQuestionRequest.class, callBack);
    }
}
