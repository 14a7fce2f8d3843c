package me.welretor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.Map;

import static me.welretor.stubserver.AdminRoutes.V2;
import static me.welretor.stubserver.AdminRoutes.exhibitorItemIds;
import static me.welretor.stubserver.EventStore.array;
import static me.welretor.stubserver.EventStore.date;
import static me.welretor.stubserver.EventStore.filter;
import static me.welretor.stubserver.EventStore.find;
import static me.welretor.stubserver.EventStore.format;
import static me.welretor.stubserver.EventStore.obj;
import static me.welretor.stubserver.EventStore.string;
import static me.welretor.stubserver.ItemRoutes.mine;
import static me.welretor.stubserver.UserRoutes.attendee;
import static me.welretor.stubserver.UserRoutes.item;

/**
 * The v2 routes of exhibitors and meetings: leads and information requests, collateral, products, booths,
 * targeted offers, meeting requests.
 */
class ExhibitorRoutes {

    private static final int MEETING_ACTIVE = 0;
    private static final int MEETING_CANCELED = 1;
    private static final int INVITE_PENDING = 0;
    private static final int INVITE_ACCEPTED = 1;
    private static final int INVITE_DECLINED = 2;
    private static final int INVITE_CANCELED = 3;
    private static final int ALREADY_CANCELED = 10005;
    private static final int TIME_TAKEN = 10001;
    private static final long MINUTE = 60 * 1000L;
    private static final int MAX_TIMES = 8;

    static void register(StubServer server, final EventStore store) {
        server.on("GET", V2 + "leads", call -> leads(call.event(), call.userId()));
        server.on("POST", V2 + "leads", call -> {
            JsonObject event = call.event();
            JsonArray itemIds = exhibitorItemIds(event, call.userId());
            if (itemIds.size() == 0) {
                throw new ApiError(403, "Not staff of an exhibitor");
            }
            JsonObject lead = call.jsonObject();
            lead.addProperty("id", store.newId("lead"));
            lead.addProperty("scannerUserId", call.userId());
            if (string(lead, "itemId") == null || !itemIds.contains(lead.get("itemId"))) {
                lead.add("itemId", itemIds.get(0));
            }
            JsonObject scanned = string(lead, "userId") == null ? null : store.user(string(lead, "userId"));
            for (String field : new String[] {"firstName", "lastName", "company", "title"}) {
                if (scanned != null && string(lead, field) == null) {
                    lead.add(field, scanned.get(field));
                }
            }
            if (scanned != null && string(lead, "email") == null) {
                lead.add("email", scanned.get("emailAddress"));
            }
            lead.addProperty("synced", true);
            lead.addProperty("updated", EventStore.now());
            array(event, "leads").add(lead);
            return leads(event, call.userId());
        });
        server.on("PUT", V2 + "leads", call -> {
            JsonObject event = call.event();
            JsonObject changes = call.jsonObject();
            JsonObject lead = find(leads(event, call.userId()), "id", string(changes, "id"));
            if (lead == null) {
                throw new ApiError(404, "No lead " + string(changes, "id"));
            }
            for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
                if (!entry.getKey().equals("itemId") && !entry.getKey().equals("scannerUserId")) {
                    lead.add(entry.getKey(), entry.getValue());
                }
            }
            lead.addProperty("updated", EventStore.now());
            return leads(event, call.userId());
        });
        server.on("POST", V2 + "items/{itemId}/informationrequests", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            JsonObject user = call.user();
            JsonArray leads = array(event, "leads");
            JsonObject request = mine(leads, call.userId(), "itemId", call.param("itemId"));
            if (request == null) {
                request = obj("id", store.newId("lead"), "itemId", call.param("itemId"), "userId", call.userId(),
                        "firstName", string(user, "firstName"), "lastName", string(user, "lastName"),
                        "company", string(user, "company"), "title", string(user, "title"),
                        "email", string(user, "emailAddress"), "scannedAt", EventStore.now(), "synced", true);
                leads.add(request);
            }
            request.addProperty("notes", string(call.jsonObject(), "notes"));
            request.addProperty("updated", EventStore.now());
            return filter(leads, "userId", call.userId());
        });
        server.on("DELETE", V2 + "items/{itemId}/informationrequests", call -> {
            JsonObject event = call.event();
            JsonArray leads = array(event, "leads");
            JsonObject request = mine(leads, call.userId(), "itemId", call.param("itemId"));
            if (request == null) {
                throw new ApiError(404, "No information request for " + call.param("itemId"));
            }
            leads.remove(request);
            return filter(leads, "userId", call.userId());
        });
        server.on("GET", V2 + "items/{itemId}/collateral", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            return filter(array(event, "collateral"), "itemId", call.param("itemId"));
        });
        server.on("POST", V2 + "exhibitors/{exhibitorId}/collateral/email", call -> {
            JsonObject event = call.event();
            JsonArray collateral = filter(array(event, "collateral"), "itemId", call.param("exhibitorId"));
            if (collateral.size() == 0) {
                throw new ApiError(404, "No collateral of " + call.param("exhibitorId"));
            }
            mail(event, call.user(), collateral);
            return null;
        });
        server.on("POST", V2 + "exhibitors/{exhibitorId}/collateral/{collateralId}/email", call -> {
            JsonObject event = call.event();
            JsonObject one = find(filter(array(event, "collateral"), "itemId", call.param("exhibitorId")),
                    "id", call.param("collateralId"));
            if (one == null) {
                throw new ApiError(404, "No collateral " + call.param("collateralId"));
            }
            JsonArray collateral = new JsonArray();
            collateral.add(one);
            mail(event, call.user(), collateral);
            return null;
        });
        server.on("GET", V2 + "items/{itemId}/products", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            return filter(array(event, "products"), "itemId", call.param("itemId"));
        });
        server.on("GET", V2 + "booths", call -> array(call.event(), "booths"));
        server.on("GET", V2 + "targetedoffers", call -> {
            JsonObject event = call.event();
            JsonArray offers = new JsonArray();
            for (JsonElement element : array(event, "targetedOffers")) {
                JsonObject offer = EventStore.copy(element.getAsJsonObject());
                offer.addProperty("redeemed", mine(array(event, "redemptions"), call.userId(), "offerId",
                        string(offer, "id")) != null);
                offers.add(offer);
            }
            return offers;
        });
        server.on("POST", V2 + "targetedoffers/{offerId}/redeem", call -> {
            JsonObject event = call.event();
            if (find(array(event, "targetedOffers"), "id", call.param("offerId")) == null) {
                throw new ApiError(404, "No offer " + call.param("offerId"));
            }
            JsonArray redemptions = array(event, "redemptions");
            if (mine(redemptions, call.userId(), "offerId", call.param("offerId")) != null) {
                return false;
            }
            JsonObject body = call.jsonObject();
            redemptions.add(obj("userId", call.userId(), "offerId", call.param("offerId"),
                    "exhibitorId", string(body, "exhibitorId"), "collateralId", string(body, "collateralId"),
                    "created", EventStore.now()));
            return true;
        });
        server.on("GET", V2 + "meetings/availability", call -> {
            JsonObject event = call.event();
            attendee(store, event, call.param("toUserId"));
            int minutes = Integer.parseInt(call.param("duration"));
            JsonArray times = freeTimes(event, minutes, call.userId(), call.param("toUserId"));
            return obj("available", times.size() > 0, "availableTimes", times);
        });
        server.on("POST", V2 + "meetings", call -> {
            JsonObject event = call.event();
            JsonObject meeting = call.jsonObject();
            JsonObject requestor = call.user();
            String inviteeId = string(meeting.getAsJsonObject("meetingRequestee"), "userId");
            if (inviteeId == null) {
                inviteeId = string(meeting.getAsJsonObject("meetingRequestee"), "id");
            }
            JsonObject invitee = attendee(store, event, inviteeId);
            Date start = date(string(meeting, "time"));
            Date end = meeting.has("endTime") ? date(string(meeting, "endTime"))
                    : new Date(start.getTime() + meeting.get("minutes").getAsInt() * MINUTE);
            if (!isFree(event, string(requestor, "id"), start, end) || !isFree(event, inviteeId, start, end)) {
                // a refusal in the answer's envelope (HTTP 200, "success": false), as the app reads it
                throw new ApiError(200, TIME_TAKEN, "The time is taken");
            }
            String meetingId = store.newId("meeting");
            JsonArray members = new JsonArray();
            members.add(obj("memberID", inviteeId, "firstName", string(invitee, "firstName"),
                    "lastName", string(invitee, "lastName"), "imageURL", string(invitee, "imageUrl"),
                    "title", string(invitee, "title"), "company", string(invitee, "company"),
                    "inviteStatusID", INVITE_PENDING));
            array(event, "meetings").add(obj("meetingID", meetingId, "statusID", MEETING_ACTIVE,
                    "description", string(meeting, "reason"), "location", string(meeting, "location"),
                    "requesterID", string(requestor, "id"), "requesterFirstName", string(requestor, "firstName"),
                    "requesterLastName", string(requestor, "lastName"), "requesterImageURL", string(requestor, "imageUrl"),
                    "requesterTitle", string(requestor, "title"), "requesterCompany", string(requestor, "company"),
                    "time", obj("startTime", format(start), "endTime", format(end)), "members", members,
                    "exhibitorItemID", string(meeting, "exhibitorItemID"), "offerID", string(meeting, "offerID")));
            return obj("value", meetingId);
        });
        server.on("POST", V2 + "meetings/{meetingId}/response", call -> {
            JsonObject meeting = meeting(call.event(), call.param("meetingId"), call.userId());
            JsonObject member = find(array(meeting, "members"), "memberID", call.userId());
            if (member == null) {
                throw new ApiError(403, "Not invited to " + call.param("meetingId"));
            }
            boolean accept = call.jsonObject().get("accept").getAsBoolean();
            member.addProperty("inviteStatusID", accept ? INVITE_ACCEPTED : INVITE_DECLINED);
            member.addProperty("declineReason", accept ? null : string(call.jsonObject(), "reason"));
            return true;
        });
        server.on("POST", V2 + "meetings/{meetingId}/cancel", call -> {
            JsonObject meeting = meeting(call.event(), call.param("meetingId"), call.userId());
            if (meeting.get("statusID").getAsInt() == MEETING_CANCELED) {
                throw new ApiError(409, ALREADY_CANCELED, "The meeting is already canceled");
            }
            meeting.addProperty("statusID", MEETING_CANCELED);
            meeting.addProperty("cancelReason", string(call.jsonObject(), "reason"));
            for (JsonElement member : array(meeting, "members")) {
                member.getAsJsonObject().addProperty("inviteStatusID", INVITE_CANCELED);
            }
            return true;
        });
        server.on("GET", V2 + "meetings", call -> {
            JsonArray mine = new JsonArray();
            for (JsonElement meeting : array(call.event(), "meetings")) {
                if (isAttending(meeting.getAsJsonObject(), call.userId())) {
                    mine.add(meeting);
                }
            }
            return mine;
        });
        server.on("GET", V2 + "meetings/{meetingId}", call -> meeting(call.event(), call.param("meetingId"), call.userId()));
    }

    /** The leads of the exhibitors that the user staffs. */
    private static JsonArray leads(JsonObject event, String userId) {
        JsonArray leads = new JsonArray();
        for (JsonElement itemId : exhibitorItemIds(event, userId)) {
            leads.addAll(filter(array(event, "leads"), "itemId", itemId.getAsString()));
        }
        return leads;
    }

    private static void mail(JsonObject event, JsonObject user, JsonArray collateral) {
        array(event, "mails").add(obj("to", string(user, "emailAddress"), "collateral", collateral,
                "sent", EventStore.now()));
    }

    private static JsonObject meeting(JsonObject event, String meetingId, String userId) {
        JsonObject meeting = find(array(event, "meetings"), "meetingID", meetingId);
        if (meeting == null || !isAttending(meeting, userId)) {
            throw new ApiError(404, "No meeting " + meetingId);
        }
        return meeting;
    }

    private static boolean isAttending(JsonObject meeting, String userId) {
        return userId.equals(string(meeting, "requesterID")) || find(array(meeting, "members"), "memberID", userId) != null;
    }

    /** Whether the user has no meeting (not canceled nor declined) that overlaps the time. */
    private static boolean isFree(JsonObject event, String userId, Date start, Date end) {
        for (JsonElement element : array(event, "meetings")) {
            JsonObject meeting = element.getAsJsonObject();
            JsonObject invite = array(meeting, "members").get(0).getAsJsonObject();
            int status = invite.get("inviteStatusID").getAsInt();
            if (!isAttending(meeting, userId) || meeting.get("statusID").getAsInt() == MEETING_CANCELED
                    || status == INVITE_DECLINED || status == INVITE_CANCELED) {
                continue;
            }
            JsonObject time = meeting.getAsJsonObject("time");
            if (start.before(date(string(time, "endTime"))) && end.after(date(string(time, "startTime")))) {
                return false;
            }
        }
        return true;
    }

    /** The first times of the event, one after the other, that both users have free. */
    private static JsonArray freeTimes(JsonObject event, int minutes, String userId, String otherId) {
        JsonArray times = new JsonArray();
        Date from = date(string(event, "startDate"));
        Date last = date(string(event, "endDate"));
        for (long t = from.getTime(); t + minutes * MINUTE <= last.getTime() && times.size() < MAX_TIMES; t += minutes * MINUTE) {
            Date start = new Date(t);
            Date end = new Date(t + minutes * MINUTE);
            if (isFree(event, userId, start, end) && isFree(event, otherId, start, end)) {
                times.add(obj("startTime", format(start), "endTime", format(end)));
            }
        }
        return times;
    }
}
