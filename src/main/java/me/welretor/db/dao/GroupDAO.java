/*
 * Builds group_app queries for the content provider, each a call to UserDAO.query with a fixed
 * selection string. The selections drop the two hard-coded groups from GroupTable by comparing
 * their ids as quoted literals.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.db.tables.GroupTable;

/**
 * User groups (interests). Group 0 holds the user's matches and group 1 every attendee: both are hard coded.
 */
public class GroupDAO {

    /**
     * The id is wrapped in quotes, so group_id is compared to it as text.
     */
    private static final String NOT_YOUR_MATCHES = "group_app.group_id != '" + GroupTable.YOUR_MATCHES_GROUP_ID + "'";

    /**
     * A group is kept only when all three tests pass: it is neither hard-coded id, and its
     * group_is_hardcoded flag is 0.
     */
    private static final String NOT_HARDCODED = NOT_YOUR_MATCHES + " AND group_app.group_id != '" + GroupTable.ALL_USERS_GROUP_ID
            + "' AND group_app.group_is_hardcoded = 0";

    public Cursor getGroups(String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, "group_app", projection, null, null, sortOrder);
    }

    public Cursor getGroupsNOYourMatches(String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, "group_app", projection, NOT_YOUR_MATCHES, null, sortOrder);
    }

    public Cursor getGroupsNotHardCoded(String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, "group_app", projection, NOT_HARDCODED, null, sortOrder);
    }

    /** The interests (groups that are not hard coded) of the user of group/user/&lt;id&gt;. */
    public Cursor getUserInterests(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The user id from the last URI segment is bound as an argument, and NOT_HARDCODED is
        // joined after it with AND.
        return UserDAO.query(db, DDProvider.Joins.GROUP_JOIN_USER_GROUPS, projection, "user_group.group_user_id = ? AND " + NOT_HARDCODED,
                new String[]{uri.getLastPathSegment()}, sortOrder);
    }
}
