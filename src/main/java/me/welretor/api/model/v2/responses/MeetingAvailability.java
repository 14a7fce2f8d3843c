package me.welretor.api.model.v2.responses;

/**
 * With whom the attendees may request meetings, as the event's cloud config setting says
 * ("anyone" or "exhibitors"; anything else turns meeting requests off).
 */
public enum MeetingAvailability {
    MEETING_AVAILABILITY_WITH_ANYONE("anyone"),
    MEETING_AVAILABILITY_WITH_EXHIBITORS("exhibitors");

    private final String mValue;

    MeetingAvailability(String value) {
        mValue = value;
    }

    public static MeetingAvailability parseAvailability(String value) {
        for (MeetingAvailability availability : values()) {
            if (availability.mValue.equalsIgnoreCase(value)) {
                return availability;
            }
        }
        return null;
    }
}
