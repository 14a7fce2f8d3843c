/*
 * Persists the logged-in user, its credentials, per-user choices and app-wide interface flags in
 * one private preferences file, storing objects as Gson JSON. Every write goes through apply, so
 * the disk write is asynchronous but later reads in the same process see the new value. Log-in
 * state is derived: isLoggedIn needs both the id and the token that updateUser writes together.
 * clearUser removes only the USER_KEYS entries, so map levels, show-case flags, the feed flag and
 * the primary color outlive a log out. The two notification flags live in the default preferences
 * file instead of this one.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.model.CurrentUserSettings;
import me.welretor.model.MapLevel;
import me.welretor.model.User;

/**
 * Keeps the state of the logged in user and of the app in SharedPreferences.
 */
public class StateManager {

    private static final String PREFS_NAME = "StateManager";

    private static final String USER = "user";
    private static final String USER_ID = "userId";
    private static final String PASSWORD_TOKEN = "passwordToken";
    private static final String USER_SETTINGS = "userSettings";
    private static final String USER_SELECTED_GROUPS = "userSelectedGroups";
    private static final String HAS_USER_SELECTED_GROUP = "hasUserSelectedGroup";
    private static final String ACTIVITY_FEED_CACHE_LAST_UPDATED = "activityFeedCacheLastUpdated";
    private static final String IS_NEW_ACTIVITY_FEED = "isNewActivityFeed";
    private static final String MAP_LEVELS = "mapLevels";
    private static final String HAS_MAP_LEVELS_UPDATED = "hasMapLevelsUpdated";
    private static final String SHOW_CASE_SHOWN = "showCaseShown_";
    private static final String PRIMARY_COLOR = "primaryColor";
    private static final String IMPORT_FROM_LINKEDIN = "importFromLinkedin";
    private static final String MENU_SELECTED_ITEM = "menuSelectedItem";
    private static final String PUSH_TO_FACEBOOK = "pushToFacebook";
    private static final String PUSH_TO_TWITTER = "pushToTwitter";
    private static final String PUSH_TO_LINKEDIN = "pushToLinkedIn";

    /**
     * Public because these keys belong to the default shared preferences, not to this class's
     * file; both read as true when never set.
     */
    public static final String AGENDA_NOTIFICATION_ENABLED = "agenda_notification_enabled";
    public static final String BEACON_NOTIFICATION_ENABLED = "beacon_notification_enabled";

    /** The keys that belong to the logged in user, removed on log out. */
    private static final String[] USER_KEYS = {USER, USER_ID, PASSWORD_TOKEN, USER_SETTINGS, USER_SELECTED_GROUPS,
            HAS_USER_SELECTED_GROUP, ACTIVITY_FEED_CACHE_LAST_UPDATED, IMPORT_FROM_LINKEDIN, MENU_SELECTED_ITEM,
            PUSH_TO_FACEBOOK, PUSH_TO_TWITTER, PUSH_TO_LINKEDIN};

    /**
     * One Gson instance serializes User, CurrentUserSettings and the map-level list.
     */
    private static final Gson sGson = new Gson();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    // user and credentials

    /**
     * Keeps the logged in user and the password token that authenticates it.
     */
    public static void updateUser(Context context, User user, String passwordToken) {
        // The user JSON, its id and the token go into one editor and are committed together; user
        // must be non-null, since user.getUserId() throws a NullPointerException otherwise.
        getPrefs(context).edit()
                .putString(USER, sGson.toJson(user))
                .putString(USER_ID, user.getUserId())
                .putString(PASSWORD_TOKEN, passwordToken)
                .apply();
    }

    public static User getUser(Context context) {
        String json = getPrefs(context).getString(USER, null);
        // Null when nothing is stored, for example right after clearUser.
        return json == null ? null : sGson.fromJson(json, User.class);
    }

    public static String getUserId(Context context) {
        return getPrefs(context).getString(USER_ID, null);
    }

    /**
     * Deserializes the whole stored user on each call just to read the name.
     */
    public static String getUsername(Context context) {
        User user = getUser(context);
        return user == null ? null : user.getUserName();
    }

    public static String getPasswordToken(Context context) {
        return getPrefs(context).getString(PASSWORD_TOKEN, null);
    }

    public static boolean isLoggedIn(Context context) {
        // Both values are required, so after clearUser, which removes both keys, this returns
        // false.
        return getUserId(context) != null && getPasswordToken(context) != null;
    }

    public static boolean isCurrentUserAnExhibitor(Context context) {
        User user = getUser(context);
        return user != null && user.isExhibitor();
    }

    /**
     * Removes everything kept for the logged in user (log out).
     */
    public static void clearUser(Context context) {
        // All removals share one editor and are applied in a single commit.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static CurrentUserSettings getUserSettings(Context context) {
        String json = getPrefs(context).getString(USER_SETTINGS, null);
        // Never returns null: without stored JSON the caller gets a fresh default
        // CurrentUserSettings.
        return json == null ? new CurrentUserSettings() : sGson.fromJson(json, CurrentUserSettings.class);
    }

    public static void setUserSettings(Context context, CurrentUserSettings settings) {
        putString(context, USER_SETTINGS, sGson.toJson(settings));
    }

    public static List<String> getUserSelectedGroups(Context context) {
        // The groups come back from a set, so duplicates are gone and the order need not match
        // what was kept; keeping ["a", "b", "a"] returns two entries.
        return new ArrayList<>(getPrefs(context).getStringSet(USER_SELECTED_GROUPS, new HashSet<String>()));
    }

    public static void keepUserSelectedGroups(Context context, List<String> groups) {
        // A null list is stored as an empty set rather than removing the key, so the getter then
        // returns an empty list.
        Set<String> set = groups == null ? new HashSet<String>() : new HashSet<>(groups);
        getPrefs(context).edit().putStringSet(USER_SELECTED_GROUPS, set).apply();
    }

    public static boolean hasUserSelectedGroup(Context context) {
        return getPrefs(context).getBoolean(HAS_USER_SELECTED_GROUP, false);
    }

    public static void setHasUserSelectedGroup(Context context, boolean hasSelected) {
        putBoolean(context, HAS_USER_SELECTED_GROUP, hasSelected);
    }

    // event

    /**
     * @return the id of the current event (application), which names its preferences
     */
    public static String getCurrentPrefName(Context context) {
        // The id comes from EventConfigManager, not from this file, so it is null until an event
        // configuration has been set.
        return EventConfigManager.getInstance(context).getEventId();
    }

    public static boolean isBundledApp(Context context) {
        // A build-time resource value, not stored state, so it cannot change while the app runs.
        return context.getResources().getBoolean(R.bool.bundled_app);
    }

    public static String getPrimaryColor(Context context) {
        // Null when no color has been stored.
        return getPrefs(context).getString(PRIMARY_COLOR, null);
    }

    public static List<MapLevel> getMapLevels(Context context) {
        String json = getPrefs(context).getString(MAP_LEVELS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type, so Gson builds MapLevel objects rather than
        // generic maps.
        return sGson.fromJson(json, new TypeToken<ArrayList<MapLevel>>() {}.getType());
    }

    public static void keepMapLevels(Context context, List<MapLevel> mapLevels) {
        // Storing the levels also sets the updated flag in the same commit; the flag stays true
        // until keepHasMapLevelsUpdated(false) is called.
        getPrefs(context).edit().putString(MAP_LEVELS, sGson.toJson(mapLevels))
                .putBoolean(HAS_MAP_LEVELS_UPDATED, true).apply();
    }

    public static boolean getHasMapLevelsUpdated(Context context) {
        return getPrefs(context).getBoolean(HAS_MAP_LEVELS_UPDATED, false);
    }

    public static void keepHasMapLevelsUpdated(Context context, boolean updated) {
        putBoolean(context, HAS_MAP_LEVELS_UPDATED, updated);
    }

    // activity feed

    public static Long getActivityFeedCacheLastUpdated(Context context) {
        // Returns 0 when never updated, boxed as a Long.
        return getPrefs(context).getLong(ACTIVITY_FEED_CACHE_LAST_UPDATED, 0L);
    }

    public static void setActivityFeedCacheLastUpdated(Context context, Date lastUpdated) {
        // Kept as epoch milliseconds; a null date stores 0, which reads the same as never updated.
        getPrefs(context).edit().putLong(ACTIVITY_FEED_CACHE_LAST_UPDATED,
                lastUpdated == null ? 0L : lastUpdated.getTime()).apply();
    }

    public static void setIsNewActivityFeed(Context context, boolean isNew) {
        putBoolean(context, IS_NEW_ACTIVITY_FEED, isNew);
    }

    // user interface state

    public static boolean getIsShowCaseShown(Context context, String showCase) {
        // The key is the prefix plus the show-case name, so a name "x" uses "showCaseShown_x";
        // these keys are not in USER_KEYS and survive a log out.
        return getPrefs(context).getBoolean(SHOW_CASE_SHOWN + showCase, false);
    }

    public static void keepShowCaseSingleShotShown(Context context, String showCase) {
        // Only ever sets true; nothing in this class resets a show case.
        putBoolean(context, SHOW_CASE_SHOWN + showCase, true);
    }

    public static void setMenuSelectedItem(Context context, int position) {
        getPrefs(context).edit().putInt(MENU_SELECTED_ITEM, position).apply();
    }

    public static boolean isImportFromLinkedin(Context context) {
        return getPrefs(context).getBoolean(IMPORT_FROM_LINKEDIN, false);
    }

    public static void setImportFromLinkedin(Context context, boolean imported) {
        putBoolean(context, IMPORT_FROM_LINKEDIN, imported);
    }

    public static boolean isPushToFacebook(Context context) {
        return getPrefs(context).getBoolean(PUSH_TO_FACEBOOK, false);
    }

    public static void setPushToFacebook(Context context, boolean push) {
        putBoolean(context, PUSH_TO_FACEBOOK, push);
    }

    public static boolean isPushToTwitter(Context context) {
        return getPrefs(context).getBoolean(PUSH_TO_TWITTER, false);
    }

    public static void setPushToTwitter(Context context, boolean push) {
        putBoolean(context, PUSH_TO_TWITTER, push);
    }

    public static boolean isPushToLinkedIn(Context context) {
        return getPrefs(context).getBoolean(PUSH_TO_LINKEDIN, false);
    }

    public static void setPushToLinkedIn(Context context, boolean push) {
        putBoolean(context, PUSH_TO_LINKEDIN, push);
    }

    // settings screen

    public static boolean isAgendaNotificationEnabled(Context context) {
        // Read from the default preferences with a default of true, so agenda and beacon
        // notifications are on until switched off there.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AGENDA_NOTIFICATION_ENABLED, true);
    }

    public static boolean isBeaconNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BEACON_NOTIFICATION_ENABLED, true);
    }
}
