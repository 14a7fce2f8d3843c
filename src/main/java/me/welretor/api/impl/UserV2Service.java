/*
 * Maps operations on the current user and on other users onto v2 API paths. It also covers a few
 * nearby endpoints: leaderboard, user groups, satisfaction and session attendee scans. Each method
 * only builds a path and an optional body, then passes them with the type the answer's value is
 * read into to BaseService's get or send; no method keeps state. Ids from callers go through enc
 * before entering a path, while the users/me paths address the current user without an id.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.AttendeeScan;
import me.welretor.model.Badge;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.GlobalUser;
import me.welretor.model.Image;
import me.welretor.model.ItemFavorite;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;

/**
 * The users of the event: the current user's profile and settings, favorites, follows, messages.
 */
public class UserV2Service extends BaseService {

    /**
     * These list types serve the answers that are arrays and are shared between methods; USERS
     * alone serves followers, following, leaderboard, matches, search and group members.
     */
    private static final Type USERS = new TypeToken<List<User>>() {}.getType();
    private static final Type BADGES = new TypeToken<List<Badge>>() {}.getType();
    private static final Type ATTENDEE_SCANS = new TypeToken<List<AttendeeScan>>() {}.getType();

    public UserV2Service(ServiceProvider provider) {
        super(provider);
    }

    public void updateUser(User user, boolean shouldSendPrivateMessaging, NetworkRequestCallBack<User> callBack) {
        // The whole User is the body, and query appends ?sendPrivateMessaging=true or
        // ?sendPrivateMessaging=false; a primitive boolean is never null, so the parameter is
        // never dropped.
        send(PUT, "users/me" + query("sendPrivateMessaging", shouldSendPrivateMessaging), user, User.class, callBack);
    }

    public void updateUser(HashMap userDelta, NetworkRequestCallBack<User> callBack) {
        // Sends only the entries the caller put into the map, e.g. {"firstName": "Ann"}, instead
        // of a full User, and reads the answer as the resulting User.
        send(PUT, "users/me", userDelta, User.class, callBack);
    }

    /**
     * enc turns a slash in the id into %2F, so the id stays one path segment.
     */
    public void getUserById(String userId, NetworkRequestCallBack<User> callBack) {
        get("users/" + enc(userId), User.class, callBack);
    }

    public void updateProfileImage(byte[] image, NetworkRequestCallBack<Image> callBack) {
        // The raw byte array is handed to send as the body object like any other body; how it is
        // put on the wire is up to the provider.
        send(POST, "users/me/image", image, Image.class, callBack);
    }

    public void pushRegistration(String registrationId, NetworkRequestCallBack<Boolean> callBack) {
        send(POST, "users/me/push", body("registrationId", registrationId), Boolean.class, callBack);
    }

    public void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> callBack) {
        get("users/me/settings", CurrentUserSettings.class, callBack);
    }

    public void updateCurrentUserSettings(CurrentUserSettings settings, NetworkRequestCallBack<Boolean> callBack) {
        send(PUT, "users/me/settings", settings, Boolean.class, callBack);
    }

    public void createOauthToken(OAuthPartner partner, OAuthTokenRequest request, NetworkRequestCallBack<Boolean> callBack) {
        // The partner enum's constant name forms the last path segment without encoding. Create
        // uses PUT with the token request as body, and delete uses DELETE with no body.
        send(PUT, "users/me/oauth/" + partner.name(), request, Boolean.class, callBack);
    }

    public void deleteOauthToken(OAuthPartner partner, NetworkRequestCallBack<Boolean> callBack) {
        send(DELETE, "users/me/oauth/" + partner.name(), null, Boolean.class, callBack);
    }

    public void getGlobalUser(NetworkRequestCallBack<GlobalUser> callBack) {
        get("users/me/global", GlobalUser.class, callBack);
    }

    public void createFavorite(String userId, String itemId, NetworkRequestCallBack<ItemFavorite> callBack) {
        // Both ids are encoded. Create and delete share this path and differ only in POST versus
        // DELETE; both read the answer as an ItemFavorite.
        send(POST, "users/" + enc(userId) + "/favorites/" + enc(itemId), null, ItemFavorite.class, callBack);
    }

    public void deleteFavorite(String userId, String itemId, NetworkRequestCallBack<ItemFavorite> callBack) {
        send(DELETE, "users/" + enc(userId) + "/favorites/" + enc(itemId), null, ItemFavorite.class, callBack);
    }

    public void followUser(String userId, NetworkRequestCallBack<User> callBack) {
        // Follow and unfollow share one path and send no body; POST adds the follow, DELETE
        // removes it, and both answers are read as a User.
        send(POST, "users/me/following/" + enc(userId), null, User.class, callBack);
    }

    public void unFollowUser(String userId, NetworkRequestCallBack<User> callBack) {
        send(DELETE, "users/me/following/" + enc(userId), null, User.class, callBack);
    }

    public void getFollowers(String userId, EventDataNetworkRequestCallBack<List<User>> callBack) {
        get("users/" + enc(userId) + "/followers", USERS, callBack);
    }

    public void getFollowing(String userId, EventDataNetworkRequestCallBack<List<User>> callBack) {
        get("users/" + enc(userId) + "/following", USERS, callBack);
    }

    public void getBadges(String userId, NetworkRequestCallBack<List<Badge>> callBack) {
        get("users/" + enc(userId) + "/badges", BADGES, callBack);
    }

    public void getLeaderboard(EventDataNetworkRequestCallBack<List<User>> callBack) {
        get("leaderboard", USERS, callBack);
    }

    public void getYourMatches(EventDataNetworkRequestCallBack<List<User>> callBack) {
        get("users/me/matches", USERS, callBack);
    }

    /**
     * query leaves out a null value, so a null searchQuery requests plain "users". A query such as
     * "ann lee" becomes users?search=ann+lee.
     */
    public void searchUsers(String searchQuery, EventDataNetworkRequestCallBack<List<User>> callBack) {
        get("users" + query("search", searchQuery), USERS, callBack);
    }

    public void getUsersInUserGroup(String userGroupId, EventDataNetworkRequestCallBack<List<User>> callBack) {
        get("usergroups/" + enc(userGroupId) + "/users", USERS, callBack);
    }

    public void updateUserGroups(List<String> groupSlugs, NetworkRequestCallBack<User> callBack) {
        // The slug list itself is the body, so it goes out as an array, e.g. ["vip","press"], not
        // as an object.
        send(PUT, "users/me/usergroups", groupSlugs, User.class, callBack);
    }

    public void sendUserMessage(String toUserId, String body, NetworkRequestCallBack<UserMessage> callBack) {
        // body(...) still resolves to BaseService's static method although a parameter is also
        // named body, because Java keeps method and variable names apart. The text is sent under
        // the key "body".
        send(POST, "users/" + enc(toUserId) + "/messages", body("body", body), UserMessage.class, callBack);
    }

    public void sendSessionNoteEmail(String toUserId, String body, NetworkRequestCallBack<Boolean> callBack) {
        send(POST, "users/" + enc(toUserId) + "/sessionnote", body("body", body), Boolean.class, callBack);
    }

    public void createSatisfactionResponse(long campaignResponseId, int state, NetworkRequestCallBack<Boolean> callBack) {
        // The numeric id is appended as is and needs no encoding; state goes into the body as a
        // number.
        send(POST, "satisfaction/" + campaignResponseId, body("state", state), Boolean.class, callBack);
    }

    public void createSessionAttendeeScan(String itemId, String scan, String scanData, long timestamp,
                                          NetworkRequestCallBack<AttendeeScan> callBack) {
        // The long timestamp is boxed into the body map next to the two scan strings, and the
        // server's answer is read as the created AttendeeScan.
        send(POST, "items/" + enc(itemId) + "/attendeescans",
                body("scan", scan, "scanData", scanData, "timestamp", timestamp), AttendeeScan.class, callBack);
    }

    public void getSessionAttendeeScan(String itemId, EventDataNetworkRequestCallBack<List<AttendeeScan>> callBack) {
        get("items/" + enc(itemId) + "/attendeescans", ATTENDEE_SCANS, callBack);
    }
}
