package me.welretor.job.channels;

import java.util.Collections;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.channels.ChannelRoomUserManager;
import me.welretor.events.ChannelEvents;

/**
 * Posts a message to its room; the server gives it its index, and the message is kept with the room's others.
 * A room that has been disabled answers 410: a DisabledRoomEvent tells it.
 */
public class ChannelSendMessageJob implements Runnable {

    public static final int ERROR_ROOM_DISABLED = 410;

    private final Message mMessage;

    public ChannelSendMessageJob(Message message) {
        mMessage = message;
    }

    @Override
    public void run() {
        ServerApi.getProvider().getChannelService().sendMessage(mMessage, new NetworkRequestCallBack<Message>() {
            @Override
            protected void handleResponse(ApiResponse<Message> response) {
                new ChannelRoomUserManager(WelreTorApplication.getInstance()).saveMessages(Collections.singletonList(response.getValue()));
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                if (exception.getErrorCode() == ERROR_ROOM_DISABLED) {
                    EventBus.getDefault().post(new ChannelEvents.DisabledRoomEvent());
                }
            }
        });
    }
}
