package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.UserGroupsTable;

/**
 * A group of attendees (an interest the users pick for people matching).
 */
public class UserGroup extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;

    private boolean isHardcoded;

    private int sortOrder;

    private transient boolean checked;

    public UserGroup(Cursor cursor) {
        id = getString(cursor, GroupTable.GROUP_ID);
        name = getString(cursor, GroupTable.NAME);
    }

    /** The row of the group table. */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(GroupTable.GROUP_ID, id);
        cv.put(GroupTable.NAME, name);
        cv.put(GroupTable.IS_HARDCODED, isHardcoded ? 1 : 0);
        cv.put(GroupTable.SORT_ORDER, sortOrder);
        return cv;
    }

    /** The row that puts a user in a group. */
    public static ContentValues getContentValues(String userId, String groupId) {
        ContentValues cv = new ContentValues();
        cv.put(UserGroupsTable.USER_ID, userId);
        cv.put(UserGroupsTable.GROUP_ID, groupId);
        return cv;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
