/*
 * Takes the post text and optional photo from the intent and passes them to LoginManager.publish.
 * Success and cancel are ignored; an error is logged and clears the push-to-Facebook setting
 * through StateManager.
 */
package me.welretor.api.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.login.LoginManager;

import me.welretor.StateManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Publishes a post (its text and optional photo) on the user's Facebook account in the background. When that
 * fails, the app stops posting to Facebook until the user turns it on again.
 */
public class PublishToFacebookService extends IntentService {

    private static final String TAG = LogUtils.getTag(PublishToFacebookService.class);
    private static final String EXTRA_NOTES = "notes";
    private static final String EXTRA_PHOTO = "photo";

    public PublishToFacebookService() {
        super("PublishToFacebookService");
    }

    /**
     * The photo may be null; it travels as a Parcelable extra and comes back as null when none was
     * given.
     */
    public static Intent createIntent(Context context, String notes, Uri photoUri) {
        Intent intent = new Intent(context, PublishToFacebookService.class);
        intent.putExtra(EXTRA_NOTES, notes);
        intent.putExtra(EXTRA_PHOTO, photoUri);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String notes = intent.getStringExtra(EXTRA_NOTES);
        Uri photo = intent.getParcelableExtra(EXTRA_PHOTO);
        LoginManager.getInstance().publish(notes, photo, new LoginManager.Callback() {
            @Override
            public void onSuccess(String facebookUserId) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Exception error) {
                DDLog.e(TAG, error.getMessage(), error);
                StateManager.setPushToFacebook(PublishToFacebookService.this, false);
            }
        });
    }
}
