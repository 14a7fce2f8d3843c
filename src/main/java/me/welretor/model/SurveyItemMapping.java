/*
 * Holds one survey id and one item id, each exposed only through a getter, on top of BaseModel's
 * own fields.
 */
package me.welretor.model;

/**
 * Attaches a survey to an item.
 */
public class SurveyItemMapping extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String surveyId;

    private String itemId;

    public String getSurveyId() {
        return surveyId;
    }

    public String getItemId() {
        return itemId;
    }
}
