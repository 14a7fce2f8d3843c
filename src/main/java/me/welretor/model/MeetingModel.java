/*
 * Holds a meeting as read from the event API, with two nested holders for its time and its invited
 * members, and a comparator that sorts meetings by start. Every field except a member's invite
 * status is exposed through getters only, and setInviteStatusID changes that status in place. The
 * comparator reaches start times through getTime, so a meeting without a time object sorts the
 * same as one without a start time.
 */
package me.welretor.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A meeting as the event API serves it: the requester, the invited members with their invite
 * status, the time and place.
 */
public class MeetingModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String meetingID;

    private int statusID;

    private String description;

    private String location;

    private String requesterID;

    private String requesterFirstName;

    private String requesterLastName;

    private String requesterImageURL;

    private String requesterTitle;

    private String requesterCompany;

    private MeetingTime time;

    /**
     * getMembers returns this list itself, so changes made by a caller show in this meeting.
     */
    private List<MeetingMember> members;

    public String getMeetingID() {
        return meetingID;
    }

    public int getStatusID() {
        return statusID;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getRequesterID() {
        return requesterID;
    }

    public String getRequesterFirstName() {
        return requesterFirstName;
    }

    public String getRequesterLastName() {
        return requesterLastName;
    }

    public String getRequesterImageURL() {
        return requesterImageURL;
    }

    public String getRequesterTitle() {
        return requesterTitle;
    }

    public String getRequesterCompany() {
        return requesterCompany;
    }

    public MeetingTime getTime() {
        return time;
    }

    public List<MeetingMember> getMembers() {
        return members;
    }

    /** The start and end of a meeting. */
    public static class MeetingTime implements Serializable {

        private static final long serialVersionUID = 1L;

        private Date startTime;

        private Date endTime;

        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }
    }

    /** A user invited to a meeting, with the status of the invite. */
    public static class MeetingMember implements Serializable {

        private static final long serialVersionUID = 1L;

        private String memberID;

        private String firstName;

        private String lastName;

        private String imageURL;

        private String title;

        private String company;

        /**
         * The only member field that can change after reading, through setInviteStatusID.
         */
        private int inviteStatusID;

        public String getMemberID() {
            return memberID;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getTitle() {
            return title;
        }

        public String getCompany() {
            return company;
        }

        public int getInviteStatusID() {
            return inviteStatusID;
        }

        public void setInviteStatusID(int inviteStatusID) {
            this.inviteStatusID = inviteStatusID;
        }
    }

    /** Orders meetings by their start time, the earliest first; meetings without a time last. */
    public static class MeetingStartDateComparator implements Comparator<MeetingModel> {
        @Override
        public int compare(MeetingModel lhs, MeetingModel rhs) {
            // A missing time object counts as a missing start time, so neither side calls
            // getStartTime on a null time.
            Date l = lhs.getTime() == null ? null : lhs.getTime().getStartTime();
            Date r = rhs.getTime() == null ? null : rhs.getTime().getStartTime();
            if (l == null || r == null) {
                // Meetings without a start go after those with one. A missing lhs with a present
                // rhs gives 1, a present lhs with a missing rhs gives -1, and both missing gives
                // 0. For example, sorting [none, 10:00, 09:00] yields [09:00, 10:00, none].
                return l == null ? (r == null ? 0 : 1) : -1;
            }
            // When both starts are present, Date.compareTo puts the earlier meeting first.
            return l.compareTo(r);
        }
    }
}
