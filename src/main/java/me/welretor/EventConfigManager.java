/*
 * Holds the current event's Admin configuration as one shared instance and mirrors it as Gson JSON
 * in its own private preferences file, so a new process reloads it in the constructor.
 * setEventConfig updates memory and disk together and passes the configuration's map levels on to
 * StateManager.keepMapLevels, which also raises StateManager's map-levels-updated flag. Every
 * public method is synchronized, so readers never see a half-replaced configuration.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import me.welretor.model.Admin;

/**
 * Keeps the configuration of the current event (the Admin object loaded with ServerApi.getAppConfigV2).
 */
public class EventConfigManager {

    private static final String PREFS_NAME = "EventConfigManager";
    private static final String EVENT_CONFIG = "eventConfig";

    private static EventConfigManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();
    private Admin mEventConfig;

    private EventConfigManager(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = mPrefs.getString(EVENT_CONFIG, null);
        if (json != null) {
            mEventConfig = mGson.fromJson(json, Admin.class);
        }
    }

    public static synchronized EventConfigManager getInstance(Context context) {
        // A caller whose application context differs from the held one gets a new instance, which
        // rereads the saved JSON, so the in-memory value always starts from the last stored
        // configuration.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new EventConfigManager(context);
        }
        return sInstance;
    }

    public synchronized Admin getEventConfig() {
        return mEventConfig;
    }

    public synchronized void setEventConfig(Admin eventConfig) {
        mEventConfig = eventConfig;
        // Null also deletes the stored JSON, so a later process starts with no event and
        // getEventId returns null.
        if (eventConfig == null) {
            mPrefs.edit().remove(EVENT_CONFIG).apply();
        } else {
            mPrefs.edit().putString(EVENT_CONFIG, mGson.toJson(eventConfig)).apply();
            // Map levels are forwarded only when the configuration part exists; otherwise the
            // levels kept earlier in StateManager stay as they were.
            if (eventConfig.getConfiguration() != null) {
                StateManager.keepMapLevels(mContext, eventConfig.getConfiguration().getMapLevels());
            }
        }
    }

    /**
     * @return the id of the current event, or null before an event is picked
     */
    public synchronized String getEventId() {
        return mEventConfig == null ? null : mEventConfig.getId();
    }
}
