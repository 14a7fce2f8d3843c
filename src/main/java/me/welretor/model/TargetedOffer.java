/*
 * Holds an exhibitor's offer for reading only. There is no cursor constructor, setter or
 * ContentValues, so it is never written to a local table, and redeemed stays false unless a value
 * is given.
 */
package me.welretor.model;

/**
 * A targeted offer of an exhibitor, as the event API serves it.
 */
public class TargetedOffer extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String exhibitorItemId;

    private String title;

    private String description;

    private String imageUrl;

    private boolean redeemed;

    public String getExhibitorItemId() {
        return exhibitorItemId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isRedeemed() {
        return redeemed;
    }
}
