/*
 * Copies chat data from the server to the device: rooms, blocked users, users and the new messages
 * of rooms. Each fetch sends an asynchronous request and stores what comes back through
 * ChannelRoomUserManager, ChannelBlockManager or ServerApi. The room, message and user fetches
 * then call their listener. clean() nulls the listeners, so later results are still stored but no
 * longer reported. mRequestedUserIds lasts as long as the adapter, so getChannelUsers asks for
 * each sender at most once.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.ChannelService;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.channels.ChannelBlockManager;
import me.welretor.cache.channels.ChannelRoomUserManager;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;

/**
 * Brings the chat from the server onto the device: the rooms, the blocked users, the users who sent messages and the
 * new messages of rooms; its listeners hear when each fetch ends (until clean()).
 */
public class ChannelRoomNetworkAdapter {

    public interface UserFetcherListener {
        void userFetchEvent();
    }

    public interface ChannelFetcherListener {
        /**
         * @param isFetching false once the rooms' fetch has ended (they are then on the device unless it failed)
         */
        void channelFetchEvent(boolean isFetching);
    }

    public interface MessageFetcherListener {
        void messageFetchEvent();
    }

    /**
     * Column indices in rows of UtilCursor.IChannelMessageBlockedUserQuery; they match the indices
     * ChannelAdapter reads.
     */
    private static final int SENDER_ID_COLUMN = 3;
    private static final int SENDER_FIRST_NAME_COLUMN = 8;

    /**
     * Uses the application instance, so the adapter holds no activity context.
     */
    private final Context mContext = WelreTorApplication.getInstance();
    private final ChannelRoomUserManager mRoomUserManager = new ChannelRoomUserManager(mContext);
    /**
     * This set only grows, so a sender already asked for is not requested again by this adapter,
     * even if that fetch failed.
     */
    private final Set<String> mRequestedUserIds = new HashSet<>();
    private UserFetcherListener mUserFetcherListener;
    private ChannelFetcherListener mChannelFetcherListener;
    private MessageFetcherListener mMessageFetcherListener;

    public ChannelRoomNetworkAdapter() {
        // With no listeners, the fetches still store their results.
        this(null, null, null);
    }

    public ChannelRoomNetworkAdapter(UserFetcherListener userFetcherListener, ChannelFetcherListener channelFetcherListener,
                                     MessageFetcherListener messageFetcherListener) {
        mUserFetcherListener = userFetcherListener;
        mChannelFetcherListener = channelFetcherListener;
        mMessageFetcherListener = messageFetcherListener;
    }

    /**
     * Stops telling the listeners.
     */
    public void clean() {
        mUserFetcherListener = null;
        mChannelFetcherListener = null;
        mMessageFetcherListener = null;
    }

    private static ChannelService getService() {
        return ServerApi.getProvider().getChannelService();
    }

    public void fetchRooms() {
        getService().getRooms(new NetworkRequestCallBack<List<Room>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Room>> response) {
                // Rooms are saved before the listener is told, so it can read them from the device
                // straight away.
                mRoomUserManager.saveRooms(response.getValue());
                onRoomsFetched();
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                // On failure the listener still receives false, so a caller showing progress can
                // stop it.
                onRoomsFetched();
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                // A missing network follows the server-error path, so both cases end the same way.
                handleServerError(exception);
            }
        });
    }

    private void onRoomsFetched() {
        if (mChannelFetcherListener != null) {
            mChannelFetcherListener.channelFetchEvent(false);
        }
    }

    /**
     * Replaces the blocked users on the device by the server's.
     */
    public void fetchBlockedUsers() {
        // Only the success path is overridden here. Errors fall to NetworkRequestCallBack's own
        // handling, and no listener is called.
        getService().getBlockedUsers(new NetworkRequestCallBack<List<ChannelBlockedUser>>() {
            @Override
            protected void handleResponse(ApiResponse<List<ChannelBlockedUser>> response) {
                // Example: the device blocks A and B, and the server returns B and C. C is added,
                // B is written again, and A is removed.
                Set<String> blocked = new HashSet<>();
                ChannelBlockManager blockManager = new ChannelBlockManager(mContext);
                for (ChannelBlockedUser user : response.getValue()) {
                    blocked.add(user.getUserId());
                    blockManager.addToCache(user);
                }
                // Reads every blocked id on the device after the additions above.
                Cursor cursor = mContext.getContentResolver().query(ChannelBlockUserTable.CONTENT_URI,
                        new String[]{"channel_blocked_user.user_id"}, null, null, null);
                // Ids are collected first and removed only after the cursor is closed, so the
                // table is not changed while it is being read.
                List<String> unblocked = new ArrayList<>();
                while (cursor != null && cursor.moveToNext()) {
                    if (!blocked.contains(cursor.getString(0))) {
                        unblocked.add(cursor.getString(0));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                for (String userId : unblocked) {
                    blockManager.removeFromCache(userId);
                }
            }
        });
    }

    /**
     * Fetches the users into the device's user table; the user listener hears once all of them are there.
     */
    public void fetchUsers(final List<String> userIds) {
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            private int mFinished;

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Counts only STATUS_FINISHED results; other codes are not counted. With 3 ids,
                // the listener is told on the third finished result.
                if (resultCode == EventDataNetworkRequestCallBack.STATUS_FINISHED && ++mFinished == userIds.size()
                        && mUserFetcherListener != null) {
                    mUserFetcherListener.userFetchEvent();
                }
            }
        };
        // Each id gets its own request sharing this receiver. Results arrive on the main thread
        // through its Handler.
        for (String userId : userIds) {
            ServerApi.getUserById(userId, receiver);
        }
    }

    /**
     * Fetches the messages that the rooms (a list of room ids) have after the ones on the device.
     */
    public void fetchMessages(List roomIds) {
        // The list is raw, and each element becomes a room id through String.valueOf.
        for (Object roomId : roomIds) {
            fetchNewMessages(String.valueOf(roomId));
        }
    }

    /**
     * Fetches the room's messages after the ones on the device; the message listener hears when it ends.
     */
    public void getNewMessages(Room room) {
        if (room == null) {
            // A null room still notifies, so the listener is not left waiting.
            onMessagesFetched();
        } else {
            fetchNewMessages(room.getId());
        }
    }

    private void fetchNewMessages(String roomId) {
        // Asks only for messages after the latest index stored for the room, so repeated calls
        // fetch only what is new.
        getService().getMessages(roomId, mRoomUserManager.getLatestMessageIndex(roomId), new NetworkRequestCallBack<List<Message>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Message>> response) {
                mRoomUserManager.saveMessages(response.getValue());
                onMessagesFetched();
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                // Failure also notifies, so the listener hears the end of every request it is
                // attached for.
                onMessagesFetched();
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                handleServerError(exception);
            }
        });
    }

    private void onMessagesFetched() {
        if (mMessageFetcherListener != null) {
            mMessageFetcherListener.messageFetchEvent();
        }
    }

    /**
     * Fetches the senders of the messages (rows of UtilCursor.IChannelMessageBlockedUserQuery) who are not on the
     * device yet, then refreshes the room's messages.
     */
    public void getChannelUsers(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        // The room id comes from column 1 of the first row, and every row is attributed to that
        // room.
        final String roomId = cursor.getString(1);
        final List<String> userIds = new ArrayList<>();
        do {
            String userId = cursor.getString(SENDER_ID_COLUMN);
            // A null first name marks a sender not yet on the device. add() returns false for ids
            // already requested, so each one is requested only once.
            if (cursor.isNull(SENDER_FIRST_NAME_COLUMN) && userId != null && mRequestedUserIds.add(userId)) {
                userIds.add(userId);
            }
        } while (cursor.moveToNext());
        // With nothing new to request, no fetch runs and no change is signalled.
        if (userIds.isEmpty()) {
            return;
        }
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            private int mFinished;

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Any result other than STATUS_RUNNING counts, so errors count too. With 4 ids,
                // the fourth ending result triggers the change signal.
                if (resultCode != EventDataNetworkRequestCallBack.STATUS_RUNNING && ++mFinished == userIds.size()) {
                    // Signals a change to this room's messages once every request has ended.
                    mRoomUserManager.notifyMessagesChanged(roomId);
                }
            }
        };
        for (String userId : userIds) {
            ServerApi.getUserById(userId, receiver);
        }
    }
}
