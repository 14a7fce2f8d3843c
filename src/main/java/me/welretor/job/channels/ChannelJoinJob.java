/*
 * Asks the channel service to join a room by its id. On success, writes the membership flag and
 * member count from the answer into the local room row through the content resolver. The outcome
 * is posted as an event only when postEvent was true. On any failure, the event says the user is
 * not a member and carries the count passed to the constructor, so a screen can restore the number
 * it showed before.
 */
package me.welretor.job.channels;

import android.content.ContentValues;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.events.ChannelEvents;

/**
 * Makes the user a member of a topic or session channel, then keeps the room's new member count; a
 * TopicChannelJoinEvent tells the result (with the former member count on failure).
 */
public class ChannelJoinJob implements Runnable {

    private final int mRoomId;
    private final boolean mPostEvent;
    /**
     * The member count the caller showed before joining, reported back when the join fails.
     */
    private final int mMemberCount;

    public ChannelJoinJob(int roomId, boolean postEvent, int memberCount) {
        mRoomId = roomId;
        mPostEvent = postEvent;
        mMemberCount = memberCount;
    }

    @Override
    public void run() {
        ServerApi.getProvider().getChannelService().joinRoom(mRoomId, new NetworkRequestCallBack<Room>() {
            @Override
            protected void handleResponse(ApiResponse<Room> response) {
                Room room = response.getValue();
                ContentValues values = new ContentValues();
                // Membership is stored as 1 or 0.
                values.put(RoomTable.IS_MEMBER, room.isMember() ? 1 : 0);
                values.put(RoomTable.MEMBER_COUNT, room.getMemberCount());
                // The row is chosen by the answered room's id, both in the URI and in the where
                // clause. That id comes from the answer, not from mRoomId.
                WelreTorApplication.getInstance().getContentResolver().update(RoomTable.buildRoomForIdUri(room.getId()),
                        values, RoomTable.ROOM_ID + " = ?", new String[]{room.getId()});
                // The event carries the server's values, so a join the server did not grant is
                // reported with isMember false.
                post(new ChannelEvents.TopicChannelJoinEvent(room.isMember(), room.getMemberCount()));
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                post(new ChannelEvents.TopicChannelJoinEvent(false, mMemberCount));
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                handleServerError(exception);
            }
        });
    }

    /**
     * Callers that pass postEvent false get only the database update.
     */
    private void post(ChannelEvents.TopicChannelJoinEvent event) {
        if (mPostEvent) {
            EventBus.getDefault().post(event);
        }
    }
}
