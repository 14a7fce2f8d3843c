package me.welretor.model;

/**
 * The event API's answer to a new meeting request: the id of the meeting.
 */
public class CreateMeetingResponse {

    private String value;

    public String getValue() {
        return value;
    }
}
