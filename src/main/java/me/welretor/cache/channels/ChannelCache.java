package me.welretor.cache.channels;

import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.model.User;

/**
 * The chat as the screens see it: the rooms and blocked users kept on the device, and the operations that go to
 * the server in the background.
 */
public interface ChannelCache {

    boolean roomExistsForUserId(String userId, String roomType);

    boolean isUserBlocked(String userId);

    void removeBlockedUser(ChannelBlockedUser blockedUser);

    void addBlockedUser(ChannelBlockedUser blockedUser);

    /**
     * Opens the direct message room with the user, creating it when missing; a RoomCreationEvent tells its id.
     */
    void openDMRoom(User user);

    void joinTopicChannel(int roomId);

    /**
     * Gets or creates the room of a session; a SessionChannelEvent tells the room.
     */
    void getSessionChannel(String itemId);

    Room getRoomForId(String roomId);

    ChannelBlockedUser getBlockedUser(String userId);

    void sendChatMessage(Message message);
}
