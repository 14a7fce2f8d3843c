package me.welretor.social;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;

/**
 * The social network connections that the event API keeps for the user.
 */
public class BaseSocialProvider {

    /**
     * Disconnects the user from the partner: the event API forgets the partner's token, then the local user
     * drops the partner's id and is handed to the callback.
     */
    public static void deleteToken(final FragmentActivity activity, final OAuthPartner partner, final UpdateUserCallback callback) {
        ServerApi.deleteUserOAuthToken(partner, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
                User user = StateManager.getUser(activity);
                if (partner == OAuthPartner.LINKEDIN) {
                    user.setLinkedInId(null);
                    user.setOAuthConnectedToLinkedIn(false);
                }
                StateManager.updateUser(activity, user, StateManager.getPasswordToken(activity));
                callback.userUpdated(user);
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                Toast.makeText(activity, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
                callback.userUpdated(StateManager.getUser(activity));
            }
        });
    }
}
