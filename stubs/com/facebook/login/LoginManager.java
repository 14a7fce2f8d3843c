// Stand-in for the Facebook SDK's log-in and publishing (Facebook sign-in is an outside service that is not
// rebuilt here): it holds no Facebook account, so every log-in ends cancelled, there is never an access token
// and nothing can be published.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LoginManager {

    public interface Callback {
        void onSuccess(String facebookUserId);

        void onCancel();

        void onError(Exception error);
    }

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, boolean forPublishing, Callback callback) {
        // Answers at once, inside logIn. The Facebook SDK answers only after its log-in screen
        // returns.
        callback.onCancel();
    }

    public void logOut() {
    }

    public String getAccessToken() {
        return null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void publish(String message, Uri photo, Callback callback) {
        callback.onError(new IllegalStateException("No Facebook account is connected"));
    }
}
