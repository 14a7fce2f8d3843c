package me.welretor.cache;

/**
 * Told when the user's favourites or followings change.
 */
public interface UserContextCacheListener {
    void userContextCacheUpdated();
}
