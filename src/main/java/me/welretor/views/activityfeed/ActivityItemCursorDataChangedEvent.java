package me.welretor.views.activityfeed;

import java.util.Date;

/**
 * Posted on the EventBus when the feed's posts were loaded again; modifiedBefore is the paging date of the load
 * (null for the newest page).
 */
public class ActivityItemCursorDataChangedEvent {

    private final Date mModifiedBefore;

    public ActivityItemCursorDataChangedEvent(Date modifiedBefore) {
        mModifiedBefore = modifiedBefore;
    }

    public Date getModifiedBefore() {
        return mModifiedBefore;
    }
}
