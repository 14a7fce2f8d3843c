/*
 * Asks the channel service for the room of one session item and saves the room. It then inserts a
 * row linking the item id to the room id through the content resolver, and posts a
 * SessionChannelEvent carrying the room. A server error or no network stores nothing and posts the
 * event with false and no room.
 */
package me.welretor.job.channels;

import android.content.ContentValues;

import java.util.Collections;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.channels.ChannelRoomUserManager;
import me.welretor.db.tables.channnel.SessionRoomMappingTable;
import me.welretor.events.ChannelEvents;

/**
 * Gets the room of a session from the server (created there when missing), keeps it with the session's mapping and
 * posts a SessionChannelEvent.
 */
public class SessionChannelCreationJob implements Runnable {

    private final String mItemId;

    public SessionChannelCreationJob(String itemId) {
        mItemId = itemId;
    }

    @Override
    public void run() {
        ServerApi.getProvider().getChannelService().getSessionRoom(mItemId, new NetworkRequestCallBack<Room>() {
            @Override
            protected void handleResponse(ApiResponse<Room> response) {
                Room room = response.getValue();
                new ChannelRoomUserManager(WelreTorApplication.getInstance()).saveRooms(Collections.singletonList(room));
                ContentValues values = new ContentValues();
                // The mapping links the item id given to the constructor to the id the server gave
                // the room.
                values.put(SessionRoomMappingTable.ITEM_ID, mItemId);
                values.put(SessionRoomMappingTable.ROOM_ID, room.getId());
                // The row is inserted at the URI built from the same item id.
                WelreTorApplication.getInstance().getContentResolver()
                        .insert(SessionRoomMappingTable.buildRoomForItemIdUri(mItemId), values);
                // The event is posted last, so listeners find both the room and its mapping
                // already stored.
                EventBus.getDefault().post(new ChannelEvents.SessionChannelEvent(true, room));
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                // No room is passed on failure, so listeners must check the flag before reading
                // the room.
                EventBus.getDefault().post(new ChannelEvents.SessionChannelEvent(false, null));
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                handleServerError(exception);
            }
        });
    }
}
