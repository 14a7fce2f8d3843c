package me.welretor.api.websocket;

/**
 * A subscription sent over the web socket (its JSON form): the kind of updates wanted and their subject, e.g. the
 * CHAT messages of room args.
 */
public class WebSocketRequest {

    public WebSocketManager.WebSocketSubscriptionType mType;

    public int args;
}
