package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * The chat: rooms (topic channels, session channels, direct messages), their members and messages, blocked users
 * and the address of the web socket that pushes new messages.
 */
public class ChannelService extends BaseService {

    private static final Type ROOMS = new TypeToken<List<Room>>() {}.getType();
    private static final Type MESSAGES = new TypeToken<List<Message>>() {}.getType();
    private static final Type BLOCKED_USERS = new TypeToken<List<ChannelBlockedUser>>() {}.getType();

    public ChannelService(ServiceProvider provider) {
        super(provider);
    }

    public void getRooms(NetworkRequestCallBack<List<Room>> callBack) {
        get("channels/rooms", ROOMS, callBack);
    }

    /**
     * Creates the room, or answers the room of the same type that has the same members.
     */
    public void createRoom(Room room, NetworkRequestCallBack<Room> callBack) {
        send(POST, "channels/rooms", room, Room.class, callBack);
    }

    public void joinRoom(int roomId, NetworkRequestCallBack<Room> callBack) {
        send(POST, "channels/rooms/" + roomId + "/members", null, Room.class, callBack);
    }

    /**
     * The messages of the room after the index, in index order.
     */
    public void getMessages(String roomId, int sinceIndex, NetworkRequestCallBack<List<Message>> callBack) {
        get("channels/rooms/" + enc(roomId) + "/messages" + query("since", sinceIndex), MESSAGES, callBack);
    }

    public void sendMessage(Message message, NetworkRequestCallBack<Message> callBack) {
        send(POST, "channels/rooms/" + message.getRoomId() + "/messages", message, Message.class, callBack);
    }

    public void getBlockedUsers(NetworkRequestCallBack<List<ChannelBlockedUser>> callBack) {
        get("channels/blocks", BLOCKED_USERS, callBack);
    }

    public void blockUser(String userId, boolean unblock, NetworkRequestCallBack<ChannelBlockedUser> callBack) {
        send(unblock ? DELETE : POST, "channels/blocks/" + enc(userId), null, ChannelBlockedUser.class, callBack);
    }

    /**
     * Gets the room of the session, creating it when missing.
     */
    public void getSessionRoom(String itemId, NetworkRequestCallBack<Room> callBack) {
        send(POST, "channels/sessions/" + enc(itemId), null, Room.class, callBack);
    }

    public void getSocketUrl(NetworkRequestCallBack<String> callBack) {
        get("channels/socket", String.class, callBack);
    }
}
