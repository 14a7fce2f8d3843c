/*
 * Fronts the channel messaging features behind ChannelCache. Reads such as room lookups, block
 * status and blocked users are answered at once from two helper managers. Writes are queued as
 * background jobs on the injected ApiJobManager. Block changes update the local cache first and
 * then queue the server job, so later isUserBlocked calls see the change immediately. Opening a
 * direct room either reports an existing room through EventBus or queues a room creation job.
 */
package me.welretor.cache.channels;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.events.ChannelEvents;
import me.welretor.job.ApiJobManager;
import me.welretor.job.channels.BlockUserJob;
import me.welretor.job.channels.ChannelJoinJob;
import me.welretor.job.channels.ChannelSendMessageJob;
import me.welretor.job.channels.RoomCreationJob;
import me.welretor.job.channels.SessionChannelCreationJob;
import me.welretor.model.User;

import org.apache.commons.lang3.StringUtils;

/**
 * Manages all interaction with the messaging system
 */
public class MessagingManager implements ChannelCache {

    /**
     * Created lazily by getInstance and then reused; the context passed on later calls is ignored.
     */
    private static MessagingManager mInstance;
    private Context mContext;

    /**
     * Filled by the application's inject call in the constructor, and stays null until that call
     * runs.
     */
    @Inject
    ApiJobManager mApiJobManager;
    private ChannelBlockManager mBlockManager;
    private ChannelRoomUserManager mRoomUserManager;

    /**
     * Create the class
     *
     * @param context application context
     */
    private MessagingManager(Context context) {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not hold on to an activity.
        mContext = context.getApplicationContext();

        // Injection has to happen before any job is queued, since every write path below goes
        // through mApiJobManager.
        WelreTorApplication.getInstance().inject(this);

        mBlockManager = new ChannelBlockManager(mContext);
        mRoomUserManager = new ChannelRoomUserManager(mContext);

    }

    /**
     * Get an instance of the manager
     *
     * @param context Application Context
     * @return MessagingManager singleton instance
     */
    public static MessagingManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MessagingManager(context);
        }

        return mInstance;
    }


    @Override
    public boolean roomExistsForUserId(String userId, String roomType) {
        // A room counts as existing only when the helper returns a non-empty id; both null and ""
        // mean no room.
        return !StringUtils.isEmpty(mRoomUserManager.getRoomIdforUser(userId, roomType));
    }

    @Override
    public boolean isUserBlocked(String userId) {
        return mBlockManager.isUserBlocked(userId);
    }

    @Override
    public void removeBlockedUser(ChannelBlockedUser blockedUser) {
        // Update manager cache since this is synchronous
        mBlockManager.removeFromCache(blockedUser.getUserId());

        // The only difference between the unblock request and the block request in addBlockedUser
        // is this flag: true here, false there.
        mApiJobManager.addJobInBackground(new BlockUserJob(blockedUser, true));
    }

    @Override
    public void addBlockedUser(ChannelBlockedUser blockedUser) {
        // Update manager cache since this is synchronous
        mBlockManager.addToCache(blockedUser);

        mApiJobManager.addJobInBackground(new BlockUserJob(blockedUser, false));
    }

    @Override
    public void openDMRoom(User user) {
        // Direct rooms are looked up and created with the "GROUP" room type; an empty or null id
        // means no room is cached for this user yet.
        String roomId = mRoomUserManager.getRoomIdforUser(user.getUserId(), "GROUP");


        if (StringUtils.isEmpty(roomId)) {
            // The new room has exactly two members, the other user and the signed-in user from
            // StateManager, with an empty second argument and the current time.
            List<String> members = new ArrayList<>();
            members.add(user.getId());
            members.add(StateManager.getUserId(WelreTorApplication.getInstance()));
            Room room = new Room("GROUP", "", members, Calendar.getInstance().getTime());
            // Only a job is queued on this path; this method posts no RoomCreationEvent itself.
            createRoom(room, user);
        } else {
            // Room already exists, report it directly
            EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(roomId, user, true));
        }
    }

    @Override
    public void joinTopicChannel(int roomId) {
        // The member count currently cached for the room, looked up by its id as a string, is sent
        // along with the join request.
        mApiJobManager.addJobInBackground(new ChannelJoinJob(roomId, true, mRoomUserManager.getMemberCountForRoom(Integer.toString(roomId))));
    }

    @Override
    public void getSessionChannel(String itemId) {
        mApiJobManager.addJobInBackground(new SessionChannelCreationJob(itemId));
    }

    @Override
    public Room getRoomForId(String roomId) {
        return mRoomUserManager.getRoomForId(roomId);
    }

    @Override
    public ChannelBlockedUser getBlockedUser(String userId) {
        return mBlockManager.getBlockedUser(userId);
    }

    @Override
    public void sendChatMessage(Message message) {
        mApiJobManager.addJobInBackground(new ChannelSendMessageJob(message));
    }

    private void createRoom(Room room, User sender) {
        mApiJobManager.addJobInBackground(new RoomCreationJob(room, sender));
    }
}
