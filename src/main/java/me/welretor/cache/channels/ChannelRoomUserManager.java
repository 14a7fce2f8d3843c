package me.welretor.cache.channels;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.ApiRequest;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

/**
 * Keeps the rooms, their members and messages on the device, and looks them up (room_user holds the members other
 * than the user).
 */
public class ChannelRoomUserManager {

    private static final String TAG = "ChannelRoomUserManager";

    private static final String[] ROOM_USER_PROJECTION = {"room.room_id", "room.room_type", "room_user.user_id"};

    private final Context mContext;

    public ChannelRoomUserManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @return the id of the room of the type that the user is a member of, or null
     */
    public String getRoomIdforUser(String userId, String roomType) {
        Cursor cursor = mContext.getContentResolver().query(RoomUserTable.CONTENT_URI, ROOM_USER_PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                if (roomType.equals(cursor.getString(1)) && userId != null && userId.equals(cursor.getString(2))) {
                    return cursor.getString(0);
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public Room getRoomForId(String roomId) {
        if (roomId == null) {
            return null;
        }
        Cursor cursor = mContext.getContentResolver().query(RoomTable.buildRoomForIdUri(roomId), UtilCursor.IRoomQuery.PROJECTION,
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new Room(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public int getMemberCountForRoom(String roomId) {
        Room room = getRoomForId(roomId);
        return room == null ? 0 : room.getMemberCount();
    }

    /**
     * Keeps the rooms (replacing those with the same id) and their members other than the user.
     */
    public void saveRooms(List<Room> rooms) {
        String userId = StateManager.getUserId(mContext);
        for (Room room : rooms) {
            if (room.getMembers() != null) {
                room.getMembers().remove(userId);
            }
        }
        try {
            applyBatch(new RemoteContentHandler().parseRooms(rooms));
        } catch (IOException e) {
            DDLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * Keeps the messages (replacing those with the same room and index), then refreshes the rooms' message lists.
     */
    public void saveMessages(List<Message> messages) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Set<String> roomIds = new HashSet<>();
        for (Message message : messages) {
            String roomId = String.valueOf(message.getRoomId());
            roomIds.add(roomId);
            operations.add(ContentProviderOperation.newInsert(MessageTable.CONTENT_URI)
                    .withValue(MessageTable.ROOM_ID, roomId)
                    .withValue(MessageTable.USER_ID, message.getUserId())
                    .withValue(MessageTable.INDEX, message.getIndex())
                    .withValue(MessageTable.TYPE, message.getType())
                    .withValue(MessageTable.DATA, ApiRequest.GSON.toJson(message.getData()))
                    .withValue(MessageTable.CREATED, message.getCreated() == null ? null : message.getCreated().getTime())
                    .withValue(MessageTable.STATUS, message.getStatus())
                    .build());
        }
        applyBatch(operations);
        for (String roomId : roomIds) {
            notifyMessagesChanged(roomId);
        }
    }

    /**
     * Tells the message list of the room (the messages from index 0 on) that its rows changed.
     */
    public void notifyMessagesChanged(String roomId) {
        mContext.getContentResolver().notifyChange(MessageTable.buildMessagingUri(roomId, 0, -1, 1), null);
    }

    /**
     * @return the highest message index of the room kept on the device, 0 without messages
     */
    public int getLatestMessageIndex(String roomId) {
        Cursor cursor = mContext.getContentResolver().query(MessageTable.buildMessagingUri(roomId, 0, -1, 0),
                new String[]{"message.message_index"}, null, null, "message.message_index DESC");
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private void applyBatch(ArrayList<ContentProviderOperation> operations) {
        try {
            mContext.getContentResolver().applyBatch(mContext.getString(R.string.provider_authority), operations);
        } catch (Exception e) {
            DDLog.e(TAG, e.toString(), e);
        }
    }
}
