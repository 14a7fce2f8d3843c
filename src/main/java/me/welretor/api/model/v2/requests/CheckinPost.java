/*
 * Request body for a new check-in that callers fill only through setters. There are no getters,
 * because the fields reach the server through serialization of the body object.
 */
package me.welretor.api.model.v2.requests;

import java.util.List;

import me.welretor.model.Item;

/**
 * Body of a new check-in (a post of the activity feed).
 */
public class CheckinPost {

    private String notes;

    private String targetId;

    private boolean postToFacebook;

    private boolean postToTwitter;

    private boolean postToLinkedIn;

    private boolean notify;

    /**
     * The wildcard list accepts tags of any element type, which are passed on unchanged.
     */
    private List<?> metadataTags;

    /**
     * Defaults to 0 when the setter is never called.
     */
    private int expectedImageCount;

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTarget(Item target) {
        // Keeps only the item's id, not the item itself; a null target clears targetId instead of
        // throwing.
        this.targetId = target == null ? null : target.getId();
    }

    public void setPostToFacebook(boolean postToFacebook) {
        this.postToFacebook = postToFacebook;
    }

    public void setPostToTwitter(boolean postToTwitter) {
        this.postToTwitter = postToTwitter;
    }

    public void setPostToLinkedIn(boolean postToLinkedIn) {
        this.postToLinkedIn = postToLinkedIn;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setMetadataTags(List<?> metadataTags) {
        this.metadataTags = metadataTags;
    }

    public void setExpectedImageCount(int expectedImageCount) {
        this.expectedImageCount = expectedImageCount;
    }
}
