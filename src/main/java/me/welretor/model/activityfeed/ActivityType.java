package me.welretor.model.activityfeed;

/**
 * The kind of an activity of the feed; stored by its ordinal in the activity table.
 */
public enum ActivityType {
    CHECKIN, PROMOTED_POST, POLL, UPCOMING_SESSIONS, SURVEYS_TO_COMPLETE, RATINGS_TO_COMPLETE,
    SATISFACTION, TARGETED_OFFER
}
