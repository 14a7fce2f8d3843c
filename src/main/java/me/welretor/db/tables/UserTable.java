package me.welretor.db.tables;

import android.net.Uri;

import java.util.List;

import me.welretor.db.dao.DDProvider;

import android.text.TextUtils;

/**
 * The "user" table: the attendees of the event. Column names are those of {@link me.welretor.model.User}.
 */
public class UserTable {

    public static final String TABLE_NAME = "user";

    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String IS_DISABLED = "is_disabled";
    public static final String IMAGE_URL = "image_url";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String WANTS_MESSAGE = "wants_message";
    public static final String TITLE = "title";
    public static final String COMPANY = "company";
    public static final String PHONE = "phone";
    public static final String CITY = "city";
    public static final String FACEBOOK_USER_ID = "facebook_user_id";
    public static final String TWITTER_USER_NAME = "twitter_user_name";
    public static final String LINKED_IN_ID = "linked_in_id";
    public static final String IS_OAUTH_CONNECTED_TO_FACEBOOK = "is_oauth_connected_to_facebook";
    public static final String IS_OAUTH_CONNECTED_TO_TWITTER = "is_oauth_connected_to_twitter";
    public static final String IS_OAUTH_CONNECTED_TO_LINKEDIN = "is_oauth_connected_to_linkedin";
    public static final String BIO = "bio";
    public static final String REGISTRATION_ID = "registration_id";
    public static final String SCORE = "score";
    public static final String IS_GUEST = "is_guest";
    public static final String IS_EXHIBITOR = "is_exhibitor";
    public static final String IS_SCANNER = "is_scanner";
    public static final String IS_COMPLETE = "is_complete";
    public static final String UPDATED = "updated";

    public static final String PATH = "user";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.user";

    /** Users who follow a user / users a user follows (the "connection" table). */
    public static final String CONNECTION_TABLE = "connection";
    public static final String CONNECTION_USER_ID = "connection_user_id";
    public static final String FOLLOWING_USER_ID = "following_user_id";

    public static final Uri MENTION_URI = CONTENT_URI.buildUpon().appendPath("mention").build();
    public static final Uri LEADERBOARD_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("leaderboard").build();

    public static Uri buildGetByUserId(String userId) {
        return CONTENT_URI.buildUpon().appendPath(userId).build();
    }

    public static Uri buildGetUserInGroup(String groupId) {
        return CONTENT_URI.buildUpon().appendPath("group").appendPath(groupId).build();
    }

    /** The search base "user/search" when the term is null, else the search for the term. */
    public static Uri buildSearchUri(String searchTerm) {
        Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("search");
        if (searchTerm != null) {
            builder.appendPath(searchTerm);
        }
        return builder.build();
    }

    public static Uri buildUserListApi(List<String> userIds) {
        return CONTENT_URI.buildUpon().appendPath("ids").appendPath(TextUtils.join(",", userIds)).build();
    }

    public static Uri buildFollowedByUri(String userId) {
        return CONTENT_URI.buildUpon().appendPath("followed_by").appendPath(userId).build();
    }

    public static Uri buildFollowingUri(String userId) {
        return CONTENT_URI.buildUpon().appendPath("following").appendPath(userId).build();
    }

    public static Uri buildLeaderboardForGroupUri(String groupId) {
        return LEADERBOARD_URI.buildUpon().appendPath("group").appendPath(groupId).build();
    }

    public static Uri buildBoothStaffUri(String itemId) {
        return UserExhibitorMappingTable.CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).appendPath("users").build();
    }

    public static Uri buildBoothStaffIdsUri(String itemId) {
        return UserExhibitorMappingTable.CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).appendPath("user_ids").build();
    }

    /** A single user: user/&lt;id&gt;. */
    public static boolean isUserUri(Uri uri) {
        List<String> segments = uri == null ? null : uri.getPathSegments();
        return segments != null && segments.size() == 2 && PATH.equals(segments.get(0))
                && !"search".equals(segments.get(1)) && !"mention".equals(segments.get(1));
    }

    public static boolean isUserSearch(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 && PATH.equals(segments.get(0)) && "search".equals(segments.get(1));
    }

    /** A given list of users: by ids, a group, the followers or followings of a user, booth staff. */
    public static boolean isUserListUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 3 && PATH.equals(segments.get(0))) {
            return !"search".equals(segments.get(1));
        }
        return segments.size() >= 3 && UserExhibitorMappingTable.PATH.equals(segments.get(0));
    }
}
