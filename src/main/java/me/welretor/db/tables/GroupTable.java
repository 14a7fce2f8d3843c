package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "group_app" table: the user groups (interests) of the event. Group 0 holds the matches of the user (ServerApi.getUserMatches caches them there), group 1 every attendee. */
public class GroupTable {

    public static final String GROUP_ID = "group_id";
    public static final String NAME = "group_name";
    public static final String IS_HARDCODED = "group_is_hardcoded";
    public static final String SORT_ORDER = "group_sort_order";

    public static final String ALL_USERS_GROUP_ID = "1";
    public static final String YOUR_MATCHES_GROUP_ID = "0";

    /** The group id that the attendee list asks for to show the matches (the key of its "Your Matches" choice). */
    public static final String YOUR_MATCHES = "Your Matches";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("group").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.group_app";

    public static final Uri NOT_HARDCODED_URI = CONTENT_URI.buildUpon().appendPath("not_hardcoded").build();
}
