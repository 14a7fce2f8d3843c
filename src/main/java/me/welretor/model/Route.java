package me.welretor.model;

import java.util.Locale;

/**
 * An in-app route (deep link such as {@code tt://agenda/<itemId>}) taken apart by RouteHelper.
 */
public class Route {

    public enum RouteType {
        AGENDA, SURVEY, POLL, ITEM, PROFILE, CHECKIN, ACTIVITY_FEED, ACTIVITY, TOPICINFO, UPDATE,
        SHOWUP, HASHTAG, ABOUT, MAP, LEADERBOARD, FRIENDS, LEADS, QRCODESCANNER, USERS, TOPIC,
        PHOTOFEED, FAVORITES, MESSAGES, WEB, CHANNELS, MEETINGS, ERROR
    }

    private RouteType type;

    private String itemId;

    private String surveyId;

    private String roomId;

    private String meetingId;

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }

    /**
     * Sets the type from its name in a route, ignoring case and underscores
     * ("activityfeed" is ACTIVITY_FEED); an unknown name leaves no type.
     */
    public void setType(String type) {
        this.type = null;
        if (type != null) {
            String name = type.replace("_", "").toUpperCase(Locale.US);
            for (RouteType routeType : RouteType.values()) {
                if (routeType.name().replace("_", "").equals(name)) {
                    this.type = routeType;
                }
            }
        }
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}
