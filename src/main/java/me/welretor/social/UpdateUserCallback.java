package me.welretor.social;

import me.welretor.model.User;

/**
 * Receives the user once a social network connection of the user changed.
 */
public interface UpdateUserCallback {

    void userUpdated(User user);
}
