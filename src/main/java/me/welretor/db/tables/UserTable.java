package me.welretor.db.tables;

import android.net.Uri;

import java.util.List;

import me.welretor.db.dao.DDProvider;

import android.text.TextUtils;

/**
 * The "user" table: the attendees of the event. Column names are those of {@link me.welretor.model.User}.
 */
public class UserTable {

    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String IMAGE_URL = "image_url";

    public static final String PATH = "user";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.user";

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

    public static Uri buildFollowingUri(String userId) {
        return CONTENT_URI.buildUpon().appendPath("following").appendPath(userId).build();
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
