package me.welretor.events;

/**
 * EventBus event of the meeting screens: what happened (the event type) and the meeting it concerns.
 */
public class RequestMeetingEvent<T> {

    private final T mData;

    private final int mEventType;

    public RequestMeetingEvent(T data, int eventType) {
        mData = data;
        mEventType = eventType;
    }

    public T getData() {
        return mData;
    }

    public int getEventType() {
        return mEventType;
    }
}
