package me.welretor.events;

/**
 * Posted on the EventBus when the chat's web socket changes state
 * (one of WebSocketManager.WebSocketEvents).
 */
public class WebSocketEvent {

    private final int mState;

    public WebSocketEvent(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
