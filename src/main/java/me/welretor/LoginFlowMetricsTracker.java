package me.welretor;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Where the user is in the log-in flow, for its metrics: whether this is the user's first log-in on the device and
 * whether the flow (log-in, then the profile filler) is still going on. Kept in SharedPreferences.
 */
public class LoginFlowMetricsTracker {

    private static final String PREFS_NAME = "LoginFlowMetricsTracker";
    private static final String TRACKER = "tracker";

    /**
     * Transient, so Gson neither writes nor reads it: a tracker loaded from stored JSON always
     * reports false here.
     */
    private transient boolean mInitialLogin;
    private boolean mLoginFlowProgress;

    public static LoginFlowMetricsTracker getLoginFlowMetricsTracker(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(TRACKER, null);
        if (json != null) {
            return new Gson().fromJson(json, LoginFlowMetricsTracker.class);
        }
        LoginFlowMetricsTracker tracker = new LoginFlowMetricsTracker();
        // This runs only when nothing is stored yet, which is the first log-in on this device.
        // Once the tracker is saved, later loads report false.
        tracker.mInitialLogin = true;
        return tracker;
    }

    public static void saveLoginFlowMetricsTracker(Context context, LoginFlowMetricsTracker tracker) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(TRACKER, new Gson().toJson(tracker)).apply();
    }

    public boolean getInitialLogin() {
        return mInitialLogin;
    }

    public boolean getLoginFlowProgess() {
        return mLoginFlowProgress;
    }

    public void setLoginFlowProgress(boolean inProgress) {
        mLoginFlowProgress = inProgress;
    }
}
