/*
 * Wraps LoginManager for one activity and reports results through a FacebookCallback. Read and
 * publish log-ins share one path that differs only in whether publish permission is announced.
 * closeSession logs out and can turn off posting. The activity's results reach LoginManager
 * through updateSessionData, and clearFacebookSM drops the activity and callback so later results
 * are ignored.
 */
package me.welretor.social;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.facebook.login.LoginManager;

import me.welretor.StateManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * The user's Facebook session: logging in to read the profile or to publish posts, and logging out.
 * States and the Facebook user id go to the {@link FacebookCallback}.
 */
public class FacebookSessionManager {

    public enum FacebookState {
        PUBLISH_PERM_GRANTED, POST_TO_FACEBOOK_SUCCESS, ERROR_CLEAR_TOKEN, POST_TO_FACEBOOK_ERROR
    }

    public interface FacebookCallback {
        void updateUIState(FacebookState newState);

        void updateFacebookUserId(String userId);
    }

    private static final String TAG = LogUtils.getTag(FacebookSessionManager.class);

    private FragmentActivity mActivity;
    private FacebookCallback mCallback;
    /**
     * Only changes the log line of a cancelled log-in.
     */
    private boolean mFromProfile;

    public FacebookSessionManager(FragmentActivity activity, FacebookCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void setFromProfile(boolean fromProfile) {
        mFromProfile = fromProfile;
    }

    public void openSessionForRead() {
        openSession(false);
    }

    public void openSessionForPublish() {
        openSession(true);
    }

    private void openSession(final boolean forPublishing) {
        LoginManager.getInstance().logIn(mActivity, forPublishing, new LoginManager.Callback() {
            @Override
            public void onSuccess(String facebookUserId) {
                // After clearFacebookSM the callback is null, so a late result is dropped.
                if (mCallback == null) {
                    return;
                }
                // The Facebook user id is reported on every successful log-in, read or publish;
                // PUBLISH_PERM_GRANTED follows only when publishing.
                mCallback.updateFacebookUserId(facebookUserId);
                if (forPublishing) {
                    mCallback.updateUIState(FacebookState.PUBLISH_PERM_GRANTED);
                }
            }

            @Override
            public void onCancel() {
                // A cancel is only logged; the callback hears nothing, so the UI keeps its state.
                DDLog.w(TAG, "Facebook log-in cancelled" + (mFromProfile ? " (profile)" : ""));
            }

            @Override
            public void onError(Exception error) {
                DDLog.e(TAG, error.getMessage(), error);
                if (mCallback != null) {
                    // Any log-in error is reported as ERROR_CLEAR_TOKEN.
                    mCallback.updateUIState(FacebookState.ERROR_CLEAR_TOKEN);
                }
            }
        });
    }

    /**
     * Logs out of Facebook; with clearToken the app also stops posting to it.
     */
    public void closeSession(boolean clearToken) {
        // Logs out in every case. Posting is turned off and a null user id reported only when
        // clearToken is set and an activity is still attached.
        LoginManager.getInstance().logOut();
        if (clearToken && mActivity != null) {
            StateManager.setPushToFacebook(mActivity, false);
            if (mCallback != null) {
                mCallback.updateFacebookUserId(null);
            }
        }
    }

    public void updateSessionData(int requestCode, int resultCode, Intent data) {
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void clearFacebookSM() {
        mActivity = null;
        mCallback = null;
    }
}
