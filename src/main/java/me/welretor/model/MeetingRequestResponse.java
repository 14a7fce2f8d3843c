package me.welretor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The meeting availability of a user: whether meetings can be requested and the free slots.
 */
public class MeetingRequestResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean available;

    private List<MeetingModel.MeetingTime> availableTimes;

    public boolean isAvailable() {
        return available;
    }

    public List<MeetingModel.MeetingTime> getAvailableTimes() {
        return availableTimes;
    }
}
