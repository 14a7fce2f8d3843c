/*
 * The sign-in is a chain of callbacks. The LinkedIn session listener's onSuccess passes the token
 * to saveToken. The server's acceptance of that token triggers a fetch of the logged-in user, and
 * that fetch's success finishes the activity. A failure at any step, like an unsupported mode,
 * goes through finishWith with no user. As a result, the caller always gets exactly one result.
 */
package me.welretor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.linkedin.platform.LISessionManager;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Signs the user in to a social network for the event API ("MODE" 2: LinkedIn). The partner's token goes to the
 * event API; with "LINKEDIN_SAVE_USER" the updated user is kept and returned as the "USER" extra.
 * Finishes with RESULT_OK once connected, RESULT_CANCELED otherwise.
 */
public class WebOAuthActivity extends AppCompatActivity {

    public static final int MODE_LINKEDIN = 2;

    private static final String TAG = LogUtils.getTag(WebOAuthActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing MODE extra reads as 0, so an intent without it ends at once as cancelled.
        if (getIntent().getIntExtra("MODE", 0) != MODE_LINKEDIN) {
            finishWith(Activity.RESULT_CANCELED, null);
            // Returning here keeps the LinkedIn session from starting in an activity that is
            // already finishing.
            return;
        }
        // Requests the basic-profile read and share scopes; the outcome arrives only through this
        // listener.
        LISessionManager.getInstance().init(this, "r_basicprofile w_share", new LISessionManager.Listener() {
            @Override
            public void onSuccess(String accessToken) {
                saveToken(accessToken);
            }

            @Override
            public void onError(String error) {
                DDLog.w(TAG, "LinkedIn sign-in failed: " + error);
                finishWith(Activity.RESULT_CANCELED, null);
            }
        });
    }

    private void saveToken(String accessToken) {
        // The user is fetched only after the server accepts the token, so the returned user
        // already reflects the new LinkedIn link.
        ServerApi.updateUserOAuthToken(OAuthPartner.LINKEDIN, new OAuthTokenRequest(accessToken, null), new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
                ServerApi.getUserById(StateManager.getUserId(WebOAuthActivity.this), new NetworkRequestCallBack<User>() {
                    @Override
                    protected void handleResponse(ApiResponse<User> response) {
                        User user = response.getValue();
                        if (getIntent().getBooleanExtra("LINKEDIN_SAVE_USER", false)) {
                            // Replaces only the stored user object; the existing password token is
                            // written back unchanged.
                            StateManager.updateUser(WebOAuthActivity.this, user, StateManager.getPasswordToken(WebOAuthActivity.this));
                        }
                        finishWith(Activity.RESULT_OK, user);
                    }

                    @Override
                    protected void handleServerError(ResponseException exception) {
                        super.handleServerError(exception);
                        finishWith(Activity.RESULT_CANCELED, null);
                    }
                });
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                finishWith(Activity.RESULT_CANCELED, null);
            }
        });
    }

    /**
     * A result Intent is always set, even on cancel; the USER extra is added only when a user is
     * present.
     */
    private void finishWith(int resultCode, User user) {
        Intent data = new Intent();
        if (user != null) {
            data.putExtra("USER", user);
        }
        setResult(resultCode, data);
        finish();
    }
}
