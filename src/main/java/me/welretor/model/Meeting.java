/*
 * Holds one meeting between a requestor and a requestee, with its start and end times, location,
 * reason, invite status and exhibitor and offer ids, and builds one from a MeetingModel.
 * formMeetingObject copies the requester fields and the first member of the model into two Users
 * through formMeetingUserObject, then copies the time range, location and description. The class
 * is Serializable, but responseException is transient, so it is dropped whenever a Meeting is
 * serialized and comes back null.
 */
package me.welretor.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

import me.welretor.api.services.ResponseException;

public class Meeting implements Serializable {
    private Date day;
    private String meetingID;
    private User meetingRequestor;
    private User meetingRequestee;
    // This is start time
    private Date time;
    // This is end time
    private Date endTime;
    private String reason;
    private String location;
    /**
     * formMeetingObject never sets this, so a converted meeting keeps 0 until setMinutes is
     * called.
     */
    private int minutes;

    /**
     * Stays 0 when the model has no members, since it is only copied from the first member.
     */
    private int inviteStatusID;

    private String exhibitorItemID;
    /**
     * Read and written through getTargetedOfferID and setTargetedOfferID, whose names differ from
     * the field's.
     */
    private String offerID;

    /**
     * isExhibitor
     * will be used to check sender is exhibitor or atendee
     */
    private boolean isExhibitor;

    /**
     * responseException
     * This will be used when the meeting request reponse failed
     */
    private transient ResponseException responseException;

    public boolean isExhibitor() {
        return isExhibitor;
    }

    public void setExhibitor(boolean isExhibitor) {
        this.isExhibitor = isExhibitor;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public int getInviteStatusID() {
        return inviteStatusID;
    }

    public void setInviteStatusID(int inviteStatusID) {
        this.inviteStatusID = inviteStatusID;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public User getMeetingRequestee() {
        return meetingRequestee;
    }

    public void setMeetingRequestee(User meetingRequestee) {
        this.meetingRequestee = meetingRequestee;
    }

    public User getMeetingRequestor() {
        return meetingRequestor;
    }

    public void setMeetingRequestor(User meetingRequestor) {
        this.meetingRequestor = meetingRequestor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getExhibitorItemID() {
        return exhibitorItemID;
    }

    public void setExhibitorItemID(String exhibitorItemID) {
        this.exhibitorItemID = exhibitorItemID;
    }

    public String getTargetedOfferID() {
        return offerID;
    }

    public void setTargetedOfferID(String targetedOfferID) {
        this.offerID = targetedOfferID;
    }

    public ResponseException getResponseException() {
        return responseException;
    }

    public void setResponseException(ResponseException responseException) {
        this.responseException = responseException;
    }

    @Override
    public String toString() {
        // Leaves out meetingID, endTime, inviteStatusID, the exhibitor and offer ids, isExhibitor
        // and responseException, so two meetings can print the same text.
        return "Meeting{" +
                "day=" + day +
                ", meetingRequestor=" + meetingRequestor +
                ", meetingRequestee=" + meetingRequestee +
                ", time=" + time +
                ", reason='" + reason + '\'' +
                ", location='" + location + '\'' +
                ", minutes=" + minutes +
                '}';
    }

    /**
     * This will convert the Meeting Model object to business object
     * @param meetingModel
     * @return Meeting
     */
    public static Meeting formMeetingObject(@NonNull MeetingModel meetingModel) {
        // Fields not mapped below keep their defaults: the exhibitor item id, offer id and
        // exception stay null, isExhibitor stays false and minutes stays 0.
        Meeting meeting = new Meeting();
        meeting.setMeetingID(meetingModel.getMeetingID());
        User requesterUser = formMeetingUserObject(meetingModel.getRequesterID(), meetingModel.getRequesterFirstName(),
                meetingModel.getRequesterLastName(), meetingModel.getRequesterImageURL(),
                meetingModel.getRequesterTitle(),
                meetingModel.getRequesterCompany());
        // mapping requester meeting info
        meeting.setMeetingRequestor(requesterUser);

        // A null or empty member list leaves the requestee null and the status 0. With several
        // members only index 0 is read, so a list of [A, B] gives requestee A with A's status, and
        // B is ignored.
        if (meetingModel.getMembers() != null && !meetingModel.getMembers().isEmpty()) {
            MeetingModel.MeetingMember inviteeMember = meetingModel.getMembers().get(0);

            // mapping invitee meeting info
            User requesteeUser = formMeetingUserObject(inviteeMember.getMemberID(), inviteeMember.getFirstName(),
                    inviteeMember.getLastName(), inviteeMember.getImageURL(), inviteeMember.getTitle(), inviteeMember.getCompany());
            meeting.setMeetingRequestee(requesteeUser);

            //mapping status
            meeting.setInviteStatusID(inviteeMember.getInviteStatusID());
        }

        // mapping day and time start and end
        if (meetingModel.getTime() != null) {
            // day and time get the same start Date object. Date is mutable, so changing one in
            // place changes the other. day also keeps the full start timestamp rather than only
            // the date. If the model's time is null, day, time and endTime all stay null.
            meeting.setDay(meetingModel.getTime().getStartTime());
            meeting.setTime(meetingModel.getTime().getStartTime());
            meeting.setEndTime(meetingModel.getTime().getEndTime());
        }

        //mapping other meeting info
        meeting.setLocation(meetingModel.getLocation());
        // The model's description becomes the meeting's reason.
        meeting.setReason(meetingModel.getDescription());
        return meeting;
    }

    /**
     * Used for both sides of the meeting. createUserForCircularPersonView gets the id, names and
     * image URL with null as its last argument. The setters then write the names and id onto the
     * result again and add the title and company, which that call does not take.
     */
    private static User formMeetingUserObject(String userId, String fName, String lName, String imageUrl, String title, String company) {
        User meetingUser = User.createUserForCircularPersonView(userId, fName, lName, imageUrl, null);

        meetingUser.setFirstName(fName);
        meetingUser.setLastName(lName);
        meetingUser.setUserId(userId);

        // adding title and company
        meetingUser.setTitle(title);
        meetingUser.setCompany(company);
        return meetingUser;
    }
}
