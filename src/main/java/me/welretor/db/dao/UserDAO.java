/*
 * Reads and writes attendee rows. The two cache methods store users, one through the content
 * resolver and many through a loader that is told the group. Each protected read method turns a
 * content URI's path segments or query parameter into a WHERE clause and bound arguments. It hands
 * them to the shared query helper, which builds one SELECT DISTINCT over a table or join string
 * and runs it raw on the database it is given. Sorting differs by method: some use the caller's
 * order, one always uses DEFAULT_SORT, and the leaderboards fall back to LEADERBOARD_SORT when
 * given none.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import me.welretor.cache.DBLoader;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.BaseModel;
import me.welretor.model.User;

/**
 * Attendees: lists, search, groups, booth staff and the leaderboard.
 */
public class UserDAO extends BaseDao {

    /**
     * Orders by last name with the locale-aware collation, then by user id, so users who share a
     * last name keep a stable order between queries.
     */
    private static final String DEFAULT_SORT = "last_name COLLATE LOCALIZED, user.user_id";

    /**
     * Highest score first, with ties broken by last name; the leaderboard methods use it only when
     * the caller passes a null sort order.
     */
    private static final String LEADERBOARD_SORT = "user.score DESC, last_name COLLATE LOCALIZED";

    @Override
    public String type() {
        return "User";
    }

    /** Stores one user, complete. */
    @Override
    public void cache(Context context, BaseModel data, Object... params) throws Exception {
        // The data must be a User; any other model fails here with a ClassCastException before
        // anything is written.
        User user = (User) data;
        context.getContentResolver().insert(UserTable.buildGetByUserId(user.getUserId()), User.getContentValuesForUser(user, true));
    }

    /** Stores users, in the group given as first parameter (else the group of every attendee). */
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        // A missing, empty or null parameter list falls back to ALL_USERS_GROUP_ID. Any other
        // first parameter is turned into text, so the Integer 5 becomes "5".
        String groupId = params != null && params.length > 0 && params[0] != null ? String.valueOf(params[0]) : GroupTable.ALL_USERS_GROUP_ID;
        new DBLoader(context).cacheAllUsers((List<User>) data, groupId);
        // Observers of the user content URI are told once, after the whole batch is written, not
        // once per row.
        context.getContentResolver().notifyChange(UserTable.CONTENT_URI, null);
    }

    /**
     * Every row of the user table with no filter; a null sortOrder leaves SQLite's own order.
     */
    protected Cursor getAllUsers(String[] projection, String sortOrder, SQLiteDatabase db) {
        return query(db, "user", projection, null, null, sortOrder);
    }

    /** Users whose name, company or title holds the term (the last segment of user/search/&lt;term&gt;). */
    protected Cursor searchUser(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                                SQLiteDatabase db) {
        List<String> segments = uri.getPathSegments();
        // The term is the third path segment, trimmed. With fewer segments it is empty, the
        // pattern becomes "%%", and every user matches through the name expression, which is never
        // NULL.
        String term = segments.size() > 2 ? segments.get(2).trim() : "";
        String like = "%" + term + "%";
        // ifnull keeps a missing first or last name from turning the joined name into NULL, which
        // would never match. Joining with a space also lets "Ann Lee" match a first name plus a
        // last name.
        String where = "(ifnull(user.first_name, '') || ' ' || ifnull(user.last_name, '') LIKE ? OR user.company LIKE ?"
                + " OR user.title LIKE ? OR user.user_name LIKE ?)";
        String[] args = {like, like, like, like};
        // The caller's selection is ANDed after the four search placeholders, so its arguments
        // must come after the four LIKE arguments; concat keeps that order.
        if (selection != null) {
            where += " AND (" + selection + ")";
            args = concat(args, selectionArgs);
        }
        return query(db, "user", projection, where, args, sortOrder);
    }

    protected Cursor getUserByID(Uri uri, String[] projection, SQLiteDatabase db) {
        // The user id is the last path segment, so user/42 binds "42" to the one placeholder.
        return query(db, "user", projection, "user.user_id = ?", new String[]{uri.getLastPathSegment()}, null);
    }

    protected Cursor getMultipleUserByIDS(Uri uri, String[] projection, SQLiteDatabase db) {
        // The ids are comma-separated in the last segment: "3,7,9" gives three bound arguments and
        // an IN list built for that count, ordered by DEFAULT_SORT whatever the caller wants.
        String[] ids = uri.getLastPathSegment().split(",");
        return query(db, "user", projection, "user.user_id IN (" + DAOUtils.makePlaceholders(ids.length) + ")", ids, DEFAULT_SORT);
    }

    protected Cursor getUserForGroup(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The attendee list sends its "Your Matches" choice as that literal text, which is mapped
        // to the stored matches group id; any other last segment is used as the group id directly.
        String groupId = GroupTable.YOUR_MATCHES.equals(uri.getLastPathSegment()) ? GroupTable.YOUR_MATCHES_GROUP_ID : uri.getLastPathSegment();
        return query(db, DDProvider.Joins.USER_JOIN_USER_GROUPS, projection, "user_group.group_id = ?",
                new String[]{groupId}, sortOrder);
    }

    /** Users whose user name or name starts with the "name" query parameter (all users without it). */
    protected Cursor getUserMention(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        String name = uri.getQueryParameter("name");
        // Without a name parameter every user is returned, in the caller's order.
        if (name == null) {
            return query(db, "user", projection, null, null, sortOrder);
        }
        // Prefix match: "an" becomes "an%" and matches a user name, first name or last name that
        // begins with it. SQLite's LIKE ignores ASCII case by default.
        String like = name + "%";
        return query(db, "user", projection, "user.user_name LIKE ? OR user.first_name LIKE ? OR user.last_name LIKE ?",
                new String[]{like, like, like}, sortOrder);
    }

    /** The staff of the exhibitor item of user_exhibitor_mapping/item/&lt;id&gt;/users. */
    protected Cursor getBoothStaff(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The item id is the third path segment, index 2 counting from zero, of
        // user_exhibitor_mapping/item/<id>/users.
        return query(db, DDProvider.Joins.USER_EXHIBITOR_MAPPING_JOINS_USER, projection, "user_exhibitor_mapping.item_id = ?",
                new String[]{uri.getPathSegments().get(2)}, sortOrder);
    }

    protected Cursor getBoothStaffIds(Uri uri, String[] projection, SQLiteDatabase db) {
        // Same item id as getBoothStaff, but the query runs on the mapping table alone, so the
        // projection can only name mapping columns.
        return query(db, "user_exhibitor_mapping", projection, "item_id = ?", new String[]{uri.getPathSegments().get(2)}, null);
    }

    protected Cursor getGlobalLeaderBoard(String[] projection, String sortOrder, SQLiteDatabase db) {
        // Only users with a positive score are ranked; a score of zero or below leaves a user off
        // the board.
        return query(db, "user", projection, "user.score > 0", null, sortOrder == null ? LEADERBOARD_SORT : sortOrder);
    }

    protected Cursor getLeaderBoardForGroup(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The same positive-score filter as the global board, narrowed to the group in the last
        // path segment through the user-group join.
        return query(db, DDProvider.Joins.USER_JOIN_USER_GROUPS, projection, "user.score > 0 AND user_group.group_id = ?",
                new String[]{uri.getLastPathSegment()}, sortOrder == null ? LEADERBOARD_SORT : sortOrder);
    }

    /**
     * DISTINCT collapses identical rows, which the join queries can produce. A null where or
     * sortOrder leaves out its clause, and args bind to the ? marks in order.
     */
    static Cursor query(SQLiteDatabase db, String tables, String[] projection, String where, String[] args, String sortOrder) {
        String sql = "SELECT DISTINCT " + DAOUtils.getColumsfromProj(projection) + " FROM " + tables
                + (where == null ? "" : " WHERE " + where) + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, args);
    }

    static String[] concat(String[] first, String[] second) {
        // A null second array returns the first unchanged, so a selection with no arguments keeps
        // just the four search arguments.
        if (second == null) {
            return first;
        }
        // Example: {a,b,c,d} and {x} give {a,b,c,d,x}.
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
