package me.welretor.cloudconfig;

/**
 * The event configuration settings that the app reads (CloudConfigFileManager.getSetting). The key is the
 * name of the setting in the event configuration, compared without case.
 */
public enum CloudConfigSetting {
    ENABLE_MY_AGENDA,
    ENABLE_SESSION_RECOMMENDATION,
    ENABLE_SESSION_NOTES,
    SESSION_CHANNELS_ENABLED,
    SOCIAL_NETWORKS,
    EXHIBITOR_REQUEST_INFORMATION_ENABLED,
    MEETING_AVAILABILITY_ENABLED,
    ENABLE_PEOPLE_RECOMMENDATIONS,
    ENABLE_SEARCH_ALL_USERS,
    ENABLE_PEOPLE_MATCHING,
    REQUIRED_FIELDS_FOR_REGISTRATION,
    DISABLE_STATUS_UPDATE,
    USE_OLD_MAP,
    SESSION_NOTIFICATIONS_ENABLED,
    EXHIBITOR_ADVERTISING_ENABLED,
    USE_AGENDA_FOR_MYAGENDA;

    public String getConfigKey() {
        return name();
    }
}
