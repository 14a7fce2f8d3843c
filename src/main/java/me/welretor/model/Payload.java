package me.welretor.model;

/**
 * The JSON payload of a push notification. The type says what it is about: 0-4 and 8 open a
 * route or a check-in, 4 is a waitlist change, 5 a direct message, 6 a channel message,
 * 7 an app refresh.
 */
public class Payload {

    private int pushNotificationType;

    private String title;

    private String aps;

    private String details;

    private String route;

    private long checkinId;

    private String roomId;

    private int messageIndex;

    private String fromUserId;

    private String fromUserName;

    private String applicationId;

    public int getPushNotificationType() {
        return pushNotificationType;
    }

    public void setPushNotificationType(int pushNotificationType) {
        this.pushNotificationType = pushNotificationType;
    }

    public String getTitle() {
        return title;
    }

    public String getAps() {
        return aps;
    }

    public String getDetails() {
        return details;
    }

    public String getRoute() {
        return route;
    }

    public long getCheckinId() {
        return checkinId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getMessageIndex() {
        return messageIndex;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
