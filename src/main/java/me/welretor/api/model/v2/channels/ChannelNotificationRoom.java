package me.welretor.api.model.v2.channels;

/**
 * The unread messages of a room, for the grouped chat notification.
 */
public class ChannelNotificationRoom {

    private String title;

    private int unreadMessage;

    public ChannelNotificationRoom(String title, int unreadMessage) {
        this.title = title;
        this.unreadMessage = unreadMessage;
    }

    public String getTitle() {
        return title;
    }

    public int getUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }
}
