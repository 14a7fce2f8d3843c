package me.welretor.model;

import java.util.List;

/**
 * The logged-in user's own data in one answer of the event API: favourites (with their
 * waitlist state), followed users, show-ups and ratings.
 */
public class UserDump extends BaseModel {

    private static final long serialVersionUID = 1L;

    private List<ItemFavorite> favorites;

    private List<String> following;

    private List<Showup> showups;

    private List<ItemRating> ratings;

    public List<ItemFavorite> getFavorites() {
        return favorites;
    }

    public List<String> getFollowing() {
        return following;
    }

    public List<Showup> getShowups() {
        return showups;
    }

    public List<ItemRating> getRatings() {
        return ratings;
    }
}
