package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;

/**
 * Chat messages with their sender and whether the sender is blocked.
 */
public class MessageDAO {

    private static final String NOT_BLOCKED = "channel_blocked_user.user_id IS NULL";

    /**
     * The messages of the room of message/room_id/&lt;id&gt;/message_index/&lt;index&gt; between the begin and end
     * index parameters (no end below 0); with unblocked=1, not those of blocked users.
     */
    public Cursor getMessagesForRoomIdAndIndex(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        List<String> args = new ArrayList<>();
        args.add(uri.getPathSegments().get(2));
        String where = "message.room_id = ?";
        String begin = uri.getQueryParameter(MessageTable.BEGIN_INDEX_PARAM);
        String end = uri.getQueryParameter(MessageTable.END_INDEX_PARAM);
        if (begin != null) {
            where += " AND message.message_index >= ?";
            args.add(begin);
        }
        // an end index below 0 (the screens' default) leaves the messages open-ended
        if (end != null && Integer.parseInt(end) >= 0) {
            where += " AND message.message_index <= ?";
            args.add(end);
        }
        if ("1".equals(uri.getQueryParameter(MessageTable.UNBLOCKED_PARAM))) {
            where += " AND " + NOT_BLOCKED;
        }
        return UserDAO.query(db, DDProvider.Joins.MESSAGE_JOINS_USER_JOINS_BLOCKED_USER, projection, where,
                args.toArray(new String[args.size()]), sortOrder == null ? "message.message_index" : sortOrder);
    }

    /** The last message of the room of message/latest/room_id/&lt;id&gt; that a user who is not blocked sent. */
    public Cursor getLatestUnblockedMessageInRoom(Uri uri, String[] projection, SQLiteDatabase db) {
        return UserDAO.query(db, DDProvider.Joins.MESSAGE_JOINS_USER_JOINS_BLOCKED_USER, projection,
                "message.room_id = ? AND " + NOT_BLOCKED, new String[]{uri.getLastPathSegment()}, "message.message_index DESC LIMIT 1");
    }

    /**
     * Messages of users who are not blocked, holding the "search" parameter when it is set; with channel 1 only
     * those of topic channels.
     */
    public Cursor searchMessages(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db, int channel) {
        List<String> args = new ArrayList<>();
        String where = NOT_BLOCKED;
        String text = uri.getQueryParameter(MessageTable.SEARCH_PARAM);
        if (text != null) {
            where += " AND message.message_data LIKE ?";
            args.add("%" + text + "%");
        }
        if (channel == 1) {
            where += " AND message.room_id IN (SELECT room_id FROM room WHERE room_type = ?)";
            args.add(RoomTable.TYPE_TOPIC);
        }
        return UserDAO.query(db, DDProvider.Joins.MESSAGE_JOINS_USER_JOINS_BLOCKED_USER, projection, where,
                args.toArray(new String[args.size()]), sortOrder == null ? "message.message_created DESC" : sortOrder);
    }
}
