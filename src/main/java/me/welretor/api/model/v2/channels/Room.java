/*
 * Chat room model that is built in one of two ways: locally from type, title, members and creation
 * date, or from a row of the room table. Each constructor fills only its own subset of fields, and
 * the rest keep Java defaults. A locally made room has a null id, count 0 and isMember false until
 * setId or setCount; a room read from a cursor has null members and a null created date.
 */
package me.welretor.api.model.v2.channels;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.welretor.db.tables.channnel.RoomTable;

/**
 * A chat room: a direct-message group ("GROUP"), a topic channel ("TOPIC") or a session's room.
 */
public class Room implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String type;

    private String title;

    private String description;

    private List<String> members;

    private Date created;

    private int count;

    private int memberCount;

    private boolean isMember;

    /**
     * Leaves id unset; setId supplies it later.
     */
    public Room(String type, String title, List<String> members, Date created) {
        this.type = type;
        this.title = title;
        this.members = members;
        this.created = created;
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row and
     * include every column named here. A missing column makes getColumnIndex return -1, and the
     * following read fails.
     */
    public Room(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(RoomTable.ROOM_ID));
        type = cursor.getString(cursor.getColumnIndex(RoomTable.TYPE));
        title = cursor.getString(cursor.getColumnIndex(RoomTable.TITLE));
        description = cursor.getString(cursor.getColumnIndex(RoomTable.DESCRIPTION));
        count = cursor.getInt(cursor.getColumnIndex(RoomTable.COUNT));
        memberCount = cursor.getInt(cursor.getColumnIndex(RoomTable.MEMBER_COUNT));
        // The flag is stored as an integer, and any nonzero value means member: 1 gives true, 0
        // gives false.
        isMember = cursor.getInt(cursor.getColumnIndex(RoomTable.IS_MEMBER)) != 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getMembers() {
        return members;
    }

    public Date getCreated() {
        return created;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isMember() {
        return isMember;
    }
}
