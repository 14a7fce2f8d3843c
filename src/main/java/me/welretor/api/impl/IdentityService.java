/*
 * Talks to the identity server through ServiceProvider.send, using the identity URL instead of the
 * v2 API paths. The shared sendIdentity helper passes headers explicitly, so these requests never
 * get the Basic credentials or the event header that getHeaders adds. requestToken stores the
 * credentials it receives, and logout reads the stored bearer token before clearing it. A new
 * credential store over the application context is built on each use.
 */
package me.welretor.api.impl;

import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityCredentials;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.ResetPasswordISResponse;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;

/**
 * The Identity Service of the event platform: OAuth tokens, magic links, log out and password reset. The
 * token it hands out is kept in the SharedPrefIdentityCrendentialStore.
 */
public class IdentityService extends BaseService {

    public IdentityService(ServiceProvider provider) {
        super(provider);
    }

    private IdentityCredentialStore getStore() {
        return new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance());
    }

    /**
     * Always a POST to identity URL plus path, with no supplement type; the caller decides the
     * headers, so an empty map sends none of the v2 headers.
     */
    private <T> void sendIdentity(String path, Map<String, String> headers, Object body, Type valueType,
                                  NetworkRequestCallBack<T> callback) {
        mProvider.send(POST, mProvider.getServiceInfo().getIdentityUrl() + path, headers, body, valueType, null, callback);
    }

    /**
     * The callback parameter is a raw IdentityRequestCallback, so forwarding the typed response to
     * it is an unchecked call.
     */
    @SuppressWarnings("unchecked")
    public void requestToken(Map<String, Object> body, final IdentityRequestCallback callback) {
        sendIdentity("token", new HashMap<String, String>(), body, IdentityCredentials.class,
                new NetworkRequestCallBack<IdentityCredentials>() {
                    @Override
                    public void onResponse(ApiResponse<IdentityCredentials> response) {
                        // The credentials are saved before the caller is notified, so the caller
                        // can already read them from the store when onResponse runs.
                        getStore().save(response.getValue());
                        callback.onResponse(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onErrorResponse(error);
                    }

                    // Left empty because onResponse is overridden to do the whole job.
                    @Override
                    protected void handleResponse(ApiResponse<IdentityCredentials> response) {
                    }
                });
    }

    public void requestMagicLinkEmail(String emailAddress, String clientIdentifier, String platform,
                                      IdentityRequestCallback<String> callback) {
        sendIdentity("magiclink", new HashMap<String, String>(),
                body("email", emailAddress, "client_id", clientIdentifier, "platform", platform), String.class, callback);
    }

    public void logout(final IdentityRequestCallback<String> callback) {
        IdentityCredentialStore store = getStore();
        // The bearer header must be read before store.clear(), or the logout request would carry
        // no token.
        Map<String, String> headers = store.get().getBearerTokenHeader();
        // Local credentials are removed before the server answers, so the user is logged out on
        // the device even if the request fails.
        store.clear();
        sendIdentity("logout", headers, null, String.class, callback);
    }

    public void resetPassword(String userName, IdentityRequestCallback<ResetPasswordISResponse> callback) {
        // An empty header map is passed because reset needs no logged-in user; the body carries
        // only the user name under "username".
        sendIdentity("password/reset", new HashMap<String, String>(), body("username", userName),
                ResetPasswordISResponse.class, callback);
    }
}
