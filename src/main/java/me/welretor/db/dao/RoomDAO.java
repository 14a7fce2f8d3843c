package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import me.welretor.db.tables.channnel.RoomTable;

/**
 * Chat rooms, their members and their unread counts.
 */
public class RoomDAO {

    public Cursor getRoomForId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, "room", projection, "room.room_id = ?", new String[]{uri.getLastPathSegment()}, sortOrder);
    }

    public Cursor getAllRoomRoomUser(String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, DDProvider.Joins.ROOM_JOINS_ROOM_USER, projection, null, null, sortOrder);
    }

    /** The members of the room of room_user/room_id/&lt;id&gt; who have not left it. */
    public Cursor getUsersForRoomId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, "room_user LEFT OUTER JOIN user ON room_user.user_id = user.user_id", projection,
                "room_user.room_id = ? AND room_user.is_deleted = 0", new String[]{uri.getLastPathSegment()}, sortOrder);
    }

    /**
     * The rooms of the type of room/type/&lt;type&gt;, one row per room with its latest message that a user
     * who is not blocked sent, the latest first, when the projection uses max(message.message_index): the row of
     * that only aggregate gives the bare message columns and the created time that the rooms are ordered by.
     */
    public Cursor getAllRoomsAndUserAndLatestMessage(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return db.rawQuery("SELECT " + DAOUtils.getColumsfromProj(projection) + " FROM " + DDProvider.Joins.ROOM_JOINS_MESSAGE_JOINS_MESSAGE_STATE
                        + " WHERE room.room_type = ? AND channel_blocked_user.user_id IS NULL GROUP BY room.room_id ORDER BY "
                        + (sortOrder == null ? "message.message_created DESC" : sortOrder),
                new String[]{uri.getLastPathSegment()});
    }

    /** The unread count of the topic room of room/topic_channel_unread_message/room_id/&lt;id&gt;, as the first projection column. */
    public Cursor getTopicUnreadMessageCountByRoomId(Uri uri, SQLiteDatabase db, String[] projection) {
        return db.rawQuery("SELECT room_count AS " + projection[0] + " FROM room WHERE room_id = ? AND room_type = ?",
                new String[]{uri.getLastPathSegment(), RoomTable.TYPE_TOPIC});
    }

    /** The unread count of all topic rooms, as the first projection column. */
    public Cursor getTopicChannelUnreadMessageCount(SQLiteDatabase db, String[] projection) {
        return db.rawQuery("SELECT ifnull(sum(room_count), 0) AS " + projection[0] + " FROM room WHERE room_type = ?",
                new String[]{RoomTable.TYPE_TOPIC});
    }

    /** The room of the session of session_channel_room/item/&lt;id&gt;. */
    public Cursor getRoomForItemId(Uri uri, String[] projection, SQLiteDatabase db) {
        return UserDAO.query(db, "session_channel LEFT OUTER JOIN room ON session_channel.room_id = room.room_id", projection,
                "session_channel.item_id = ?", new String[]{uri.getLastPathSegment()}, null);
    }
}
