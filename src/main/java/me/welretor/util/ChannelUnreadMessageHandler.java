package me.welretor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

import me.welretor.ChannelStateManager;
import me.welretor.api.model.v2.channels.ChannelNotificationRoom;
import me.welretor.db.tables.channnel.RoomTable;

/**
 * The unread messages of the rooms: a room's count is the index of its latest message, and the messages after the
 * last one the user has seen (ChannelStateManager) are unread.
 */
public class ChannelUnreadMessageHandler {

    private static final String[] TOPIC_PROJECTION = {"room.room_id", "room.room_title", "room.room_count"};

    private final Context mContext;
    private final HashMap<String, ChannelNotificationRoom> mRoomUnreadMessageMap = new HashMap<>();

    public ChannelUnreadMessageHandler(Context context) {
        mContext = context;
    }

    /**
     * Reads the unread messages of every topic channel.
     */
    public void getAllChannelUnreadMessageCount() {
        Cursor cursor = mContext.getContentResolver().query(RoomTable.buildRoomsForTypeUri(RoomTable.TYPE_TOPIC),
                TOPIC_PROJECTION, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String roomId = cursor.getString(0);
                mRoomUnreadMessageMap.put(roomId, new ChannelNotificationRoom(cursor.getString(1), getUnread(roomId, cursor.getInt(2))));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * A message with the index arrived in the room: it becomes the room's count.
     */
    public void updateRoomMessageCount(String roomId, int messageIndex) {
        ContentValues values = new ContentValues();
        values.put(RoomTable.COUNT, messageIndex);
        mContext.getContentResolver().update(RoomTable.buildUpdateRoomCountUri(roomId, messageIndex), values,
                RoomTable.ROOM_ID + " = ?", new String[]{roomId});
        ChannelNotificationRoom room = mRoomUnreadMessageMap.get(roomId);
        if (room != null) {
            room.setUnreadMessage(getUnread(roomId, messageIndex));
        }
    }

    public HashMap<String, ChannelNotificationRoom> getRoomUnreadMessageMap() {
        return mRoomUnreadMessageMap;
    }

    private int getUnread(String roomId, int count) {
        return Math.max(0, count - ChannelStateManager.getLastReceivedMessageForRoomId(mContext, roomId));
    }
}
