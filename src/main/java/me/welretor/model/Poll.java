package me.welretor.model;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.List;

import me.welretor.db.tables.PollTable;

/**
 * A poll, global or about an item, with its choices (stored as JSON) and the user's answer.
 */
public class Poll extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private String question;

    private List<Choice> choices;

    private String answer;

    private int sortOrder;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(PollTable.POLL_ID, id);
        cv.put(PollTable.ITEM_ID, itemId);
        cv.put(PollTable.QUESTION, question);
        cv.put(PollTable.CHOICES, choices == null ? null : new Gson().toJson(choices));
        cv.put(PollTable.ANSWER, answer);
        cv.put(PollTable.SORT_ORDER, sortOrder);
        cv.put(PollTable.UPDATED, toMillis(getUpdated()));
        return cv;
    }

    public String getItemId() {
        return itemId;
    }

    /** A choice of a poll and how many answered it. */
    public static class Choice implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        private String text;

        private int count;
    }
}
