package me.welretor.model;

import java.util.Date;

/**
 * A comment on a check-in of the activity feed.
 */
public class CheckinComment extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String checkinId;

    private String userId;

    private String comment;

    private Date created;

    public CheckinComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
