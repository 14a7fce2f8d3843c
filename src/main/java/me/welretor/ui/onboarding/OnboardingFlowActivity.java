package me.welretor.ui.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredentials;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.GlobalUser;
import me.welretor.model.User;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.util.CloudConfigFileManager;

/**
 * The launcher: logs the user in with e-mail and password, picks the event, loads its configuration and syncs
 * its data into the local database, then opens the main screen. A logged in user goes straight to the main screen.
 */
public class OnboardingFlowActivity extends AppCompatActivity {

    private static final int UNAUTHORIZED = 401;

    private EditText mEmail;
    private EditText mPassword;
    private Button mLoginButton;
    private String mPasswordToken;
    private int mPendingSyncs;

    public static Intent createIntent(Context context) {
        return new Intent(context, OnboardingFlowActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StateManager.isLoggedIn(this) && EventConfigManager.getInstance(this).getEventConfig() != null) {
            openMainScreen();
            return;
        }
        setContentView(R.layout.activity_login);
        mEmail = (EditText) findViewById(R.id.login_email);
        mPassword = (EditText) findViewById(R.id.login_password);
        mLoginButton = (Button) findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    private void logIn() {
        final String email = mEmail.getText().toString().trim();
        final String password = mPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.login_empty_fields, Toast.LENGTH_LONG).show();
            return;
        }
        showProgress(R.string.login_progress);
        String installationId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ServerApi.authenticateV2(email, password, installationId, new LoginStep<List<GlobalUser>>() {
            @Override
            protected void handleResponse(ApiResponse<List<GlobalUser>> response) {
                GlobalUser user = response.getValue().get(0);
                mPasswordToken = user.getToken();
                ServerApi.setUserCredentials(user.getId(), mPasswordToken);
                if (!Utils.isIdentityServiceEnabled(OnboardingFlowActivity.this)) {
                    listEvents();
                    return;
                }
                // the Identity Service's token (kept by the service) signs the event's own pages and plugins in
                ServerApi.authenticateIdentity(email, password, new LoginStep<IdentityCredentials>() {
                    @Override
                    protected void handleResponse(ApiResponse<IdentityCredentials> response) {
                        listEvents();
                    }
                });
            }
        });
    }

    private void listEvents() {
        ServerApi.listApplicationsV2(new LoginStep<List<Admin>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Admin>> response) {
                pickEvent(response.getValue());
            }
        });
    }

    private void pickEvent(final List<Admin> events) {
        if (events == null || events.isEmpty()) {
            fail(R.string.login_no_event);
            return;
        }
        if (events.size() == 1) {
            loadEvent(events.get(0).getId());
            return;
        }
        String[] names = new String[events.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = events.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.login_pick_event)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadEvent(events.get(which).getId());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        fail(R.string.login_no_event);
                    }
                }).show();
    }

    private void loadEvent(final String eventId) {
        showProgress(R.string.login_loading_event);
        ServerApi.getAppConfigV2(eventId, new LoginStep<List<Admin>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Admin>> response) {
                Admin event = response.getValue().get(0);
                EventConfigManager.getInstance(OnboardingFlowActivity.this).setEventConfig(event);
                CloudConfigFileManager.saveConfigSettingsAndSetFlags(event, OnboardingFlowActivity.this);
                if (event.getAssetsUrl() != null) {
                    startService(new Intent(OnboardingFlowActivity.this, CloudConfigFileManager.class)
                            .putExtra(CloudConfigFileManager.ZIPURL, event.getAssetsUrl()));
                }
                ServerApi.linkUser(eventId, new LoginStep<List<User>>() {
                    @Override
                    protected void handleResponse(ApiResponse<List<User>> response) {
                        StateManager.updateUser(OnboardingFlowActivity.this, response.getValue().get(0), mPasswordToken);
                        syncEventData();
                    }
                });
            }
        });
    }

    /**
     * Loads the event's data and the user's own into the local database; the main screen opens when both are in.
     */
    private void syncEventData() {
        mPendingSyncs = 2;
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == EventDataNetworkRequestCallBack.STATUS_ERROR && mPendingSyncs > 0) {
                    mPendingSyncs = 0;
                    fail(R.string.login_failed);
                } else if (resultCode == EventDataNetworkRequestCallBack.STATUS_FINISHED && --mPendingSyncs == 0) {
                    openMainScreen();
                }
            }
        };
        ServerApi.getDataDump(receiver);
        ServerApi.getUserDump(StateManager.getUserId(this), receiver);
        ServerApi.getUsersInApplication();
        ServerApi.getCurrentUserSettings(new NetworkRequestCallBack<CurrentUserSettings>() {
            @Override
            protected void handleResponse(ApiResponse<CurrentUserSettings> response) {
                StateManager.setUserSettings(OnboardingFlowActivity.this, response.getValue());
            }
        });
        if (StateManager.isCurrentUserAnExhibitor(this)) {
            ServerApi.getExhibitorDataDump();
        }
    }

    private void openMainScreen() {
        startActivity(new Intent(this, BaseNavigationDrawerFragmentActivity.class));
        finish();
    }

    private void fail(int messageResId) {
        ServerApi.resetUserCredentials();
        StateManager.clearUser(this);
        mLoginButton.setText(R.string.login_button);
        mLoginButton.setEnabled(true);
        Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
    }

    /** Shows the step of the log-in on the button, which stays disabled until the log-in ends. */
    private void showProgress(int messageResId) {
        mLoginButton.setEnabled(false);
        mLoginButton.setText(messageResId);
    }

    /** A step of the log-in: an error ends the log-in with the app's message. */
    private abstract class LoginStep<T> extends IdentityRequestCallback<T> {

        @Override
        protected void handleServerError(ResponseException exception) {
            super.handleServerError(exception);
            fail(exception.getErrorCode() == UNAUTHORIZED ? R.string.login_wrong_credentials : R.string.login_failed);
        }

        @Override
        protected void handleNoNetwork(ResponseException exception) {
            super.handleNoNetwork(exception);
            fail(R.string.login_no_network);
        }
    }
}
