/*
 * Meeting-request calls of the event API, each built on BaseService helpers: ids are URL-encoded
 * into the path, query strings come from query and JSON bodies from body. Every method is
 * asynchronous and answers only through the callback it gets.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.model.MeetingRequestResponse;

/**
 * Meeting requests between attendees: availability, creating, answering and canceling them.
 */
public class RequestMeetingService extends BaseService {

    /**
     * Gson needs the full generic type to parse a JSON array into a List of MeetingModel; a class
     * literal would lose the element type.
     */
    private static final Type MEETINGS = new TypeToken<List<MeetingModel>>() {}.getType();

    public RequestMeetingService(ServiceProvider provider) {
        super(provider);
    }

    /**
     * query leaves out null values and encodes the rest, so toUserId "u1" with duration "30" gives
     * meetings/availability?toUserId=u1&duration=30.
     */
    public void getMeetingAvailability(String toUserId, String duration,
                                       NetworkRequestCallBack<MeetingRequestResponse> callBack) {
        get("meetings/availability" + query("toUserId", toUserId, "duration", duration), MeetingRequestResponse.class,
                callBack);
    }

    public void createMeeting(Meeting meeting, NetworkRequestCallBack<CreateMeetingResponse> callBack) {
        send(POST, "meetings", meeting, CreateMeetingResponse.class, callBack);
    }

    public void acceptOrDeclineMeetingRequest(String meetingId, boolean isAccept, String reason,
                                              NetworkRequestCallBack<Boolean> callBack) {
        // The answer is one JSON object built from a HashMap, for example with accept false and
        // reason "busy".
        send(POST, "meetings/" + enc(meetingId) + "/response", body("accept", isAccept, "reason", reason), Boolean.class,
                callBack);
    }

    public void cancelMeetingRequest(String meetingId, String reason, boolean isEventOrganizer,
                                     NetworkRequestCallBack<Boolean> callBack) {
        // The organizer flag travels in the body beside the reason, not in the path.
        send(POST, "meetings/" + enc(meetingId) + "/cancel",
                body("reason", reason, "isEventOrganizer", isEventOrganizer), Boolean.class, callBack);
    }

    /**
     * Hands the list of all meetings of the user as the value (the callers read it as a List).
     */
    public void getAllMeetings(NetworkRequestCallBack<MeetingModel> callBack) {
        get("meetings", MEETINGS, callBack);
    }

    /**
     * A single meeting is one JSON object, so the class literal is enough here, unlike the list
     * type that getAllMeetings needs.
     */
    public void getMeeting(String meetingId, NetworkRequestCallBack<MeetingModel> callBack) {
        get("meetings/" + enc(meetingId), MeetingModel.class, callBack);
    }
}
