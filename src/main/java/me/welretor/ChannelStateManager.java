package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the state of the chat rooms in SharedPreferences: the room on screen, the draft and the notification
 * setting of each room, the latest message index seen and the index of the next message sent.
 */
public class ChannelStateManager {

    private static final String PREFS_NAME = "ChannelStateManager";

    private static final String ACTIVE_ROOM = "activeRoom";
    private static final String NEW_MESSAGE_RECEIVED = "newMessageReceived";
    private static final String EDIT_TEXT = "editText_";
    private static final String NOTIFICATION = "notification_";
    private static final String LAST_RECEIVED_MESSAGE = "lastReceivedMessage_";
    private static final String MAX_MESSAGE_INDEX = "maxMessageIndex_";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setActiveRoomId(Context context, String roomId) {
        getPrefs(context).edit().putString(ACTIVE_ROOM, roomId).apply();
    }

    public static void removeActiveRoomId(Context context) {
        getPrefs(context).edit().remove(ACTIVE_ROOM).apply();
    }

    /**
     * @return the room on screen, whose messages need no notification, or null
     */
    public static String getCurrentActiveRoom(Context context) {
        return getPrefs(context).getString(ACTIVE_ROOM, null);
    }

    /**
     * Whether a direct message arrived that the user has not opened yet.
     */
    public static void setNewMessageReceive(Context context, boolean received) {
        getPrefs(context).edit().putBoolean(NEW_MESSAGE_RECEIVED, received).apply();
    }

    public static void setEditTextStateForRoomId(Context context, String roomId, String text) {
        getPrefs(context).edit().putString(EDIT_TEXT + roomId, text).apply();
    }

    public static String geEditTextStateForRoomid(Context context, String roomId) {
        return getPrefs(context).getString(EDIT_TEXT + roomId, "");
    }

    public static void setNotificationSettingForRoomId(Context context, String roomId, boolean enabled) {
        getPrefs(context).edit().putBoolean(NOTIFICATION + roomId, enabled).apply();
    }

    /**
     * @return whether new messages of the room are notified (on until the user turns it off)
     */
    public static boolean getNotificationSettingForRoomid(Context context, String roomId) {
        return getPrefs(context).getBoolean(NOTIFICATION + roomId, true);
    }

    /**
     * Keeps the index of the latest message of the room on screen; the next message sent follows it.
     */
    public static void setLatestMessageForRoomId(Context context, String roomId, int index) {
        getPrefs(context).edit().putInt(MAX_MESSAGE_INDEX + roomId, index).apply();
    }

    /**
     * Keeps the index of the last message the user has seen in the room: the messages after it are unread.
     */
    public static void setLastReceivedMessageForRoomId(Context context, String roomId, int index) {
        getPrefs(context).edit().putInt(LAST_RECEIVED_MESSAGE + roomId, index).apply();
    }

    public static int getLastReceivedMessageForRoomId(Context context, String roomId) {
        return getPrefs(context).getInt(LAST_RECEIVED_MESSAGE + roomId, 0);
    }

    /**
     * @return the index that the next message sent to the room gets (indexes start at 1)
     */
    public static int getCurrentMaxMessageIndex(Context context, String roomId) {
        return getPrefs(context).getInt(MAX_MESSAGE_INDEX + roomId, 0) + 1;
    }

    /**
     * Counts a message sent to the room.
     */
    public static void setCurrentMaxMessageIndex(Context context, String roomId) {
        getPrefs(context).edit().putInt(MAX_MESSAGE_INDEX + roomId, getCurrentMaxMessageIndex(context, roomId)).apply();
    }
}
