package me.welretor.events;

/**
 * A plain EventBus event named by its type (for example "shouldRefresh" or "TwitterAuthorized").
 */
public class Event {

    private final String mEventType;

    public Event(String eventType) {
        mEventType = eventType;
    }

    public String getEventType() {
        return mEventType;
    }
}
