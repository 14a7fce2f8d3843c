/*
 * Fills in the current event for plugins through setters alone. With no getters, the values are
 * read only by whatever serializes the object, and any field never set stays null, for example a
 * missing end date.
 */
package me.welretor.reactsdk.model;

import java.util.Date;

/**
 * The current event as the React plugins see it (serialized to JSON).
 */
public class ReactCurrentEvent {

    private String bundleId;

    private String eventId;

    private String name;

    private String description;

    private Date startDate;

    private Date endDate;

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
