/*
 * Declares the two columns, the content URI and the MIME type of the user-to-group membership
 * rows.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "user_group" table: which groups a user belongs to. */
public class UserGroupsTable {

    /**
     * The user column is prefixed "group_" and differs from the plain "user_id" of other tables.
     */
    public static final String USER_ID = "group_user_id";
    public static final String GROUP_ID = "group_id";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("user_group").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user_group";
}
