/*
 * Groups the log-in, event and data-dump calls. Password, authorization-code and magic-link token
 * requests, the magic-link email, identity log-out and password reset go through an
 * IdentityService. The rest use BaseService get and send with relative paths and bodies built by
 * body from name/value pairs. Event data dumps answer to event-data callbacks, and log-in calls to
 * plain network callbacks.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.ResetPasswordISResponse;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.Admin;
import me.welretor.model.DataDump;
import me.welretor.model.ExhibitorDataDump;
import me.welretor.model.GlobalUser;
import me.welretor.model.PasswordResponse;
import me.welretor.model.User;
import me.welretor.model.UserDump;

/**
 * Log-in, events and their configuration, and the data dumps of an event.
 */
public class AdminV2Service extends BaseService {

    private static final Type GLOBAL_USERS = new TypeToken<List<GlobalUser>>() {}.getType();
    private static final Type ADMINS = new TypeToken<List<Admin>>() {}.getType();
    private static final Type USERS = new TypeToken<List<User>>() {}.getType();

    /**
     * Built in the constructor on the same provider, so identity calls share its server
     * configuration.
     */
    private final IdentityService mIdentityService;

    public AdminV2Service(ServiceProvider provider) {
        super(provider);
        mIdentityService = new IdentityService(provider);
    }

    public void authenticate(String emailAddress, String password, String installationId,
                             NetworkRequestCallBack<List<GlobalUser>> callBack) {
        // The installation id is sent with the credentials, and the answer is a list of
        // GlobalUser.
        send(POST, "authenticate", body("emailAddress", emailAddress, "password", password,
                "installationId", installationId), GLOBAL_USERS, callBack);
    }

    public void authenticateEmail(String emailAddress, NetworkRequestCallBack<PasswordResponse> callBack) {
        send(POST, "authenticate/email", body("emailAddress", emailAddress), PasswordResponse.class, callBack);
    }

    /**
     * The three token requests differ only in grant_type and its fields: password sends username
     * and password, authorization_code sends code and redirect_uri, magic_link sends code and
     * client_id.
     */
    public void authenticateIdentityLogin(String emailAddress, String password, IdentityRequestCallback callback) {
        mIdentityService.requestToken(body("grant_type", "password", "username", emailAddress, "password", password),
                callback);
    }

    public void authenticateIdentityCode(String code, String redirectUrl, IdentityRequestCallback callback) {
        mIdentityService.requestToken(body("grant_type", "authorization_code", "code", code, "redirect_uri", redirectUrl),
                callback);
    }

    public void authenticateMagicLinkCode(String code, String clientIdentifier, IdentityRequestCallback callback) {
        mIdentityService.requestToken(body("grant_type", "magic_link", "code", code, "client_id", clientIdentifier),
                callback);
    }

    public void requestMagicLinkEmail(String emailAddress, String clientIdentifier, String platform,
                                      IdentityRequestCallback<String> callback) {
        mIdentityService.requestMagicLinkEmail(emailAddress, clientIdentifier, platform, callback);
    }

    public void logoutIdentityService(IdentityRequestCallback<String> callback) {
        mIdentityService.logout(callback);
    }

    public void resetPasswordIdentityService(String userName, IdentityRequestCallback<ResetPasswordISResponse> callback) {
        mIdentityService.resetPassword(userName, callback);
    }

    /**
     * Both this and getConfig return a list of Admin; getConfig narrows it to one encoded
     * application id.
     */
    public void listApplications(NetworkRequestCallBack<List<Admin>> callBack) {
        get("applications", ADMINS, callBack);
    }

    public void getConfig(String appId, NetworkRequestCallBack<List<Admin>> callBack) {
        get("applications/" + enc(appId) + "/config", ADMINS, callBack);
    }

    public void linkUser(String appId, NetworkRequestCallBack<List<User>> callBack) {
        // POST with no body; the application id is carried only in the path.
        send(POST, "applications/" + enc(appId) + "/link", null, USERS, callBack);
    }

    public void logout(String installationId, NetworkRequestCallBack<Boolean> callBack) {
        // Sends the installation id in the body; the callback gets a Boolean.
        send(POST, "logout", body("installationId", installationId), Boolean.class, callBack);
    }

    public void resetPassword(String emailAddress, NetworkRequestCallBack<Boolean> callBack) {
        send(POST, "password/reset", body("emailAddress", emailAddress), Boolean.class, callBack);
    }

    /**
     * The dumps use event-data callbacks, unlike the log-in calls above.
     */
    public void getDataDump(EventDataNetworkRequestCallBack<DataDump> callBack) {
        get("datadump", DataDump.class, callBack);
    }

    public void getExhibitorDataDump(EventDataNetworkRequestCallBack<ExhibitorDataDump> callBack) {
        get("exhibitordatadump", ExhibitorDataDump.class, callBack);
    }

    /**
     * The user id is encoded into the path before the dump suffix.
     */
    public void getUserDump(String userId, EventDataNetworkRequestCallBack<UserDump> callBack) {
        get("users/" + enc(userId) + "/dump", UserDump.class, callBack);
    }

    /**
     * Lists the users of the current event through the admin userlist path.
     */
    public void getUsersInApplication(EventDataNetworkRequestCallBack<List<User>> callBack) {
        get("admin/userlist", USERS, callBack);
    }
}
