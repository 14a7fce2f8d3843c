/*
 * Sends the room to the channel service and saves the room that comes back through
 * ChannelRoomUserManager. It then posts a RoomCreationEvent with that room's id, the sender and a
 * success flag. On a server error or no network, nothing is saved and the event carries a null id
 * and false. The id in the event is the answered room's, which may differ from mRoom's.
 */
package me.welretor.job.channels;

import java.util.Collections;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.channels.ChannelRoomUserManager;
import me.welretor.events.ChannelEvents;
import me.welretor.model.User;

/**
 * Creates a direct message room on the server (which answers the existing room with the same members), keeps it
 * and posts a RoomCreationEvent.
 */
public class RoomCreationJob implements Runnable {

    private final Room mRoom;
    private final User mSender;

    public RoomCreationJob(Room room, User sender) {
        mRoom = room;
        mSender = sender;
    }

    @Override
    public void run() {
        ServerApi.getProvider().getChannelService().createRoom(mRoom, new NetworkRequestCallBack<Room>() {
            @Override
            protected void handleResponse(ApiResponse<Room> response) {
                Room room = response.getValue();
                // The room is saved before the event is posted, so a listener that opens the room
                // by its id finds it already stored.
                new ChannelRoomUserManager(WelreTorApplication.getInstance()).saveRooms(Collections.singletonList(room));
                EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(room.getId(), mSender, true));
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                // A null room id goes with failure, so listeners must check the flag before using
                // the id.
                EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(null, mSender, false));
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                handleServerError(exception);
            }
        });
    }
}
