/*
 * Manages a single chat web socket whose state is guarded by the manager's own lock. subscribe
 * remembers the wanted subscription, fetches the socket URL from the channel service once, opens
 * the signed connection and sends the subscription as JSON once it is open. Each socket callback
 * first checks that its client is still the current one, so a socket that was replaced or closed
 * by closeSocket stays silent. Incoming updates that hold a message are saved through
 * ChannelRoomUserManager, and open and close events reach EventBus on the main thread.
 */
package me.welretor.api.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Collections;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.network.ApiRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.channels.ChannelRoomUserManager;
import me.welretor.events.WebSocketEvent;
import me.welretor.util.DDLog;

/**
 * The web socket of the event server that pushes new chat messages: one connection, signed with the user's
 * credentials, subscribed to one room at a time. The messages it pushes are kept on the device; its opening and
 * closing (other than by closeSocket) are posted as a WebSocketEvent on the main thread.
 */
public class WebSocketManager {

    private static final String TAG = "WebSocketManager";

    public enum WebSocketSubscriptionType {
        CHAT
    }

    public interface WebSocketEvents {
        int WEB_SOCKET_OPENED = 1;
        int WEB_SOCKET_CLOSED = 2;
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mSocketUrl;
    /**
     * True while the URL request is in flight, so repeated subscribe calls start only one fetch.
     */
    private boolean mFetchingUrl;
    /**
     * The current socket, or null when there is none. onClose of the current socket resets it, so
     * the next subscribe reconnects with the kept URL.
     */
    private SocketClient mClient;
    private WebSocketRequest mRequest;

    public WebSocketManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Subscribes to the request's updates, opening the socket when needed (the subscription is sent once it is open).
     */
    public synchronized void subscribe(WebSocketRequest request) {
        // The newest request always replaces the previous one. If the socket exists but is still
        // connecting, the request is sent from onOpen instead.
        mRequest = request;
        if (mClient != null) {
            if (mClient.isOpen()) {
                mClient.send(ApiRequest.GSON.toJson(request));
            }
        } else if (mSocketUrl != null) {
            connect();
        } else if (!mFetchingUrl) {
            mFetchingUrl = true;
            ServerApi.getProvider().getChannelService().getSocketUrl(new NetworkRequestCallBack<String>() {
                @Override
                protected void handleResponse(ApiResponse<String> response) {
                    synchronized (WebSocketManager.this) {
                        mFetchingUrl = false;
                        // The URL is kept for the manager's lifetime. The connection opens only if
                        // a subscription is still wanted, meaning closeSocket was not called in
                        // the meantime.
                        mSocketUrl = response.getValue();
                        if (mRequest != null) {
                            connect();
                        }
                    }
                }

                @Override
                protected void handleServerError(ResponseException exception) {
                    super.handleServerError(exception);
                    synchronized (WebSocketManager.this) {
                        mFetchingUrl = false;
                    }
                    // A failed fetch leaves the URL null, so the next subscribe tries again, and
                    // subscribers hear that no socket is open.
                    postEvent(WebSocketEvents.WEB_SOCKET_CLOSED);
                }

                @Override
                protected void handleNoNetwork(ResponseException exception) {
                    // An unreachable server is handled like a server error: it is logged and
                    // reported as closed.
                    handleServerError(exception);
                }
            });
        }
    }

    /**
     * Closes the socket and drops the subscription.
     */
    public synchronized void closeSocket() {
        mRequest = null;
        if (mClient != null) {
            SocketClient client = mClient;
            // mClient is cleared before close() so this client's onClose sees it is no longer
            // current and posts no closed event.
            mClient = null;
            client.close();
        }
    }

    private void connect() {
        // The app id is appended to the URL before it is signed with OAuth.
        mClient = new SocketClient(URI.create(ServerApi.signWithOauth(ServerApi.appendAppId(mSocketUrl))));
        mClient.setDaemon(true);
        mClient.connect();
    }

    private void postEvent(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new WebSocketEvent(state));
            }
        });
    }

    private class SocketClient extends WebSocketClient {

        SocketClient(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            synchronized (WebSocketManager.this) {
                if (this != mClient) {
                    return;
                }
                if (mRequest != null) {
                    send(ApiRequest.GSON.toJson(mRequest));
                }
            }
            postEvent(WebSocketEvents.WEB_SOCKET_OPENED);
        }

        @Override
        public void onMessage(String text) {
            // Runs on the socket's thread; a text that is not a JSON object throws here.
            JsonObject update = new JsonParser().parse(text).getAsJsonObject();
            if (update.has("message")) {
                Message message = ApiRequest.GSON.fromJson(update.get("message"), Message.class);
                new ChannelRoomUserManager(mContext).saveMessages(Collections.singletonList(message));
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            synchronized (WebSocketManager.this) {
                // Ignores the close of a socket that is no longer current.
                if (this != mClient) {
                    return;
                }
                mClient = null;
            }
            postEvent(WebSocketEvents.WEB_SOCKET_CLOSED);
        }

        @Override
        public void onError(Exception e) {
            DDLog.e(TAG, "Web socket error", e);
        }
    }
}
