package me.welretor.model;

import java.util.Date;

/**
 * The scan of an attendee's badge at the door of a session.
 */
public class AttendeeScan extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String sessionId;

    private String userId;

    private String badgeId;

    private Date scannedAt;

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getScannedAt() {
        return scannedAt;
    }
}
