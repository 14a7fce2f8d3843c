package me.welretor.api;

/**
 * The kinds of micro-apps that the event configuration's grid can open.
 */
public enum MicroApps {
    AGENDA, TOPIC, FAVORITES, PROFILE, UNIVERSALFEED, ACTIVITYFEED, BADGES, LEADS, LEADERBOARD, TOPICINFO, ABOUT,
    WEB, AGENDAGROUP, SUBJECTS, USERS, SURVEY, SETTINGS, MAP, UPDATE, PHOTOFEED, QRCODESCANNER, POLL, FRIENDS, ITEM,
    CHANNELS, MESSAGES, MEETINGS, TARGETEDOFFERS,
    /** a type that this version does not know: the error screen */
    UNKNOWN
}
