// Stand-in for the LinkedIn sign-in and sharing service (an outside service that is not rebuilt here): it holds
// no LinkedIn account, so authorizing fails and nothing can be shared.
package com.linkedin.platform;

import android.app.Activity;

public class LISessionManager {

    public interface Listener {
        void onSuccess(String accessToken);

        void onError(String error);
    }

    private static final LISessionManager INSTANCE = new LISessionManager();

    public static LISessionManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String scope, Listener listener) {
        // Fails at once; the SDK opens LinkedIn.
        listener.onError("No LinkedIn account can be reached");
    }

    public void share(String comment, Listener listener) {
        listener.onError("No LinkedIn account is connected");
    }
}
