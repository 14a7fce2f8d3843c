package me.welretor.api.model.v2.channels;

/**
 * A user that the logged-in user blocked in the chat.
 */
public class ChannelBlockedUser {

    private String userId;

    public ChannelBlockedUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
