/*
 * Shares text on LinkedIn without reporting the result: success does nothing and a failure is only
 * logged as a warning, so callers never learn whether the post went out.
 */
package me.welretor.social;

import com.linkedin.platform.LISessionManager;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Shares posts on the user's LinkedIn account.
 */
public class LinkedIn {

    private static final String TAG = LogUtils.getTag(LinkedIn.class);

    public static void postToLinkedIn(String notes) {
        LISessionManager.getInstance().share(notes, new LISessionManager.Listener() {
            @Override
            public void onSuccess(String accessToken) {
            }

            @Override
            public void onError(String error) {
                DDLog.w(TAG, "LinkedIn share failed: " + error);
            }
        });
    }
}
