package me.welretor.events;

import me.welretor.api.model.v2.channels.Room;
import me.welretor.model.User;

/**
 * EventBus events of the chat channels.
 */
public class ChannelEvents {

    /** Posted when a message was sent to a room that has been disabled. */
    public static class DisabledRoomEvent {
    }

    /** Posted once a direct-message room with a user exists (created or found). */
    public static class RoomCreationEvent {

        private final String mRoomId;

        private final User mUser;

        private final boolean mSuccess;

        public RoomCreationEvent(String roomId, User user, boolean success) {
            mRoomId = roomId;
            mUser = user;
            mSuccess = success;
        }

        public String getRoomId() {
            return mRoomId;
        }

        public User getUser() {
            return mUser;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    /** Posted once the chat room of a session has been fetched or created. */
    public static class SessionChannelEvent {

        private final boolean mSuccess;

        private final Room mRoom;

        public SessionChannelEvent(boolean success, Room room) {
            mSuccess = success;
            mRoom = room;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public Room getRoom() {
            return mRoom;
        }
    }

    /** Posted once the user joined (or failed to join) a topic channel. */
    public static class TopicChannelJoinEvent {

        private final boolean mSuccess;

        private final int mMemberCount;

        public TopicChannelJoinEvent(boolean success, int memberCount) {
            mSuccess = success;
            mMemberCount = memberCount;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        public int getMemberCount() {
            return mMemberCount;
        }
    }
}
