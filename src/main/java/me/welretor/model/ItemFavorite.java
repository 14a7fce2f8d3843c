package me.welretor.model;

/**
 * An item the user added to its favourites (its agenda); a full session puts the user on its waitlist.
 */
public class ItemFavorite extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private boolean waitlisted;

    public String getItemId() {
        return itemId;
    }

    public boolean isWaitlisted() {
        return waitlisted;
    }
}
