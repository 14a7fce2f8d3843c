/*
 * Holds one feed post and writes it as a row of the activity table. A few fields get their own
 * columns for querying: id, group, source user, type and created. The data column carries the
 * whole post as JSON, which ActivityFeedGroup reads back to rebuild its posts.
 */
package me.welretor.model.activityfeed;

import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import me.welretor.db.tables.ActivityTable;
import me.welretor.model.BaseModel;
import me.welretor.model.CheckinComment;

/**
 * A post of the activity feed (a check-in, a promoted post, a poll, ...). The activity of a
 * check-in has the id "checkin-" followed by the check-in's id.
 */
public class ActivityFeedItem extends BaseModel {

    private static final long serialVersionUID = 1L;

    private static final String CHECKIN_ACTIVITY_PREFIX = "checkin-";

    private ActivityType type;

    private String sourceUserId;

    private Date created;

    private String notes;

    private String itemId;

    private String imageUrl;

    private int likeCount;

    private int commentCount;

    private boolean liked;

    /**
     * Comments travel inside the JSON data column; the activity table has no column of its own for
     * them.
     */
    private List<CheckinComment> comments;

    /**
     * For example, the check-in "42" becomes the activity id "checkin-42".
     */
    public static String createActivityIdFromCheckinId(String checkinId) {
        return CHECKIN_ACTIVITY_PREFIX + checkinId;
    }

    /** The row of the activity table; the data column holds the whole post as JSON. */
    public ContentValues getContentValues(String activityGroupId, Gson gson) {
        ContentValues cv = new ContentValues();
        cv.put(ActivityTable.ACTIVITY_ID, id);
        cv.put(ActivityTable.ACTIVITY_GROUP_ID, activityGroupId);
        cv.put(ActivityTable.SOURCE_USER_ID, sourceUserId);
        // A missing type is stored as CHECKIN. The ordinal is what gets stored, so reordering or
        // inserting ActivityType constants changes what existing rows mean.
        cv.put(ActivityTable.TYPE, (type == null ? ActivityType.CHECKIN : type).ordinal());
        cv.put(ActivityTable.DATA, gson.toJson(this));
        // A null created time stays a null column instead of zero.
        cv.put(ActivityTable.CREATED, created == null ? null : created.getTime());
        return cv;
    }

    public ActivityType getType() {
        return type;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public Date getCreated() {
        return created;
    }

    public String getNotes() {
        return notes;
    }

    public String getItemId() {
        return itemId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public List<CheckinComment> getComments() {
        return comments;
    }
}
