// Stand-in for the Twitter SDK's sign-in client and tweeting (Twitter sign-in is an outside service that is not
// rebuilt here): it holds no Twitter account, so authorizing fails, there is no active session and no tweet is sent.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

public class TwitterAuthClient {

    public interface Callback {
        void success(String userName);

        void failure(Exception error);
    }

    private static final int REQUEST_CODE = 140;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback callback) {
        callback.failure(new IllegalStateException("No Twitter account can be reached"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static boolean hasActiveSession() {
        return false;
    }

    public static void clearActiveSession() {
    }

    public static void tweet(String text, Callback callback) {
        callback.failure(new IllegalStateException("No Twitter account is connected"));
    }
}
