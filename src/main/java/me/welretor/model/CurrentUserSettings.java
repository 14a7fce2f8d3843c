package me.welretor.model;

import java.io.Serializable;

/**
 * The settings of the logged-in user kept by the event API.
 */
public class CurrentUserSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean sendToFollowers;

    public boolean isSendToFollowers() {
        return sendToFollowers;
    }
}
