/*
 * Connects, disconnects and tweets through TwitterAuthClient. A successful connect turns on
 * posting to Twitter before the TwitterAuthorized event goes out, and disconnecting clears the
 * active session and turns posting off. isConnected and postCheckin are static and rely on the
 * client's active session rather than this instance.
 */
package me.welretor.social;

import android.support.v4.app.FragmentActivity;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import de.greenrobot.event.EventBus;

import me.welretor.StateManager;
import me.welretor.events.Event;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * The user's Twitter account: connecting (the outcome is posted as the Event "TwitterAuthorized" or
 * "TwitterAuthFailed"), disconnecting and tweeting posts.
 */
public class Twitter {

    private static final String TAG = LogUtils.getTag(Twitter.class);

    private final TwitterAuthClient mTwitterAuthClient = new TwitterAuthClient();

    public Twitter(FragmentActivity activity) {
    }

    public TwitterAuthClient getTwitterAuthClient() {
        return mTwitterAuthClient;
    }

    public static boolean isConnected() {
        // Asks the client for an active session, regardless of the posting flag kept in
        // StateManager.
        return TwitterAuthClient.hasActiveSession();
    }

    public void connectAccount(final FragmentActivity activity) {
        mTwitterAuthClient.authorize(activity, new TwitterAuthClient.Callback() {
            @Override
            public void success(String userName) {
                // The flag is set before the event is posted, so listeners already see posting
                // enabled.
                StateManager.setPushToTwitter(activity, true);
                EventBus.getDefault().post(new Event("TwitterAuthorized"));
            }

            @Override
            public void failure(Exception error) {
                DDLog.e(TAG, error.getMessage(), error);
                // A failed connect leaves the posting flag as it was.
                EventBus.getDefault().post(new Event("TwitterAuthFailed"));
            }
        });
    }

    public void disconnnectAccount(FragmentActivity activity) {
        TwitterAuthClient.clearActiveSession();
        StateManager.setPushToTwitter(activity, false);
    }

    public static void postCheckin(FragmentActivity activity, String notes) {
        // A failed tweet is only logged; the caller learns nothing of the outcome.
        TwitterAuthClient.tweet(notes, new TwitterAuthClient.Callback() {
            @Override
            public void success(String userName) {
            }

            @Override
            public void failure(Exception error) {
                DDLog.e(TAG, error.getMessage(), error);
            }
        });
    }
}
