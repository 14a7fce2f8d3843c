package me.welretor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import static me.welretor.stubserver.AdminRoutes.V2;
import static me.welretor.stubserver.EventStore.array;
import static me.welretor.stubserver.EventStore.filter;
import static me.welretor.stubserver.EventStore.find;
import static me.welretor.stubserver.EventStore.obj;
import static me.welretor.stubserver.EventStore.string;
import static me.welretor.stubserver.UserRoutes.attendee;
import static me.welretor.stubserver.UserRoutes.item;

/**
 * The v2 routes of items (sessions, speakers, exhibitors): ratings, showups, staff, attendee scans, polls,
 * surveys and recommendations.
 */
class ItemRoutes {

    static void register(StubServer server, final EventStore store) {
        server.on("GET", V2 + "items/{itemId}", call -> item(call.event(), call.param("itemId")));
        server.on("GET", V2 + "items/{itemId}/ratings", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            return filter(array(event, "ratings"), "itemId", call.param("itemId"));
        });
        server.on("POST", V2 + "items/{itemId}/ratings", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            JsonObject body = call.jsonObject();
            int rating = body.has("rating") ? body.get("rating").getAsInt() : 0;
            if (rating < 1 || rating > 5) {
                throw new ApiError(400, "A rating is 1 to 5");
            }
            JsonArray ratings = array(event, "ratings");
            ratings.remove(mine(ratings, call.userId(), "itemId", call.param("itemId")));
            JsonObject itemRating = obj("id", store.newId("rating"), "itemId", call.param("itemId"),
                    "userId", call.userId(), "rating", rating, "comment", string(body, "comments"),
                    "activityId", string(body, "activityId"), "created", EventStore.now(), "updated", EventStore.now());
            ratings.add(itemRating);
            return itemRating;
        });
        server.on("POST", V2 + "items/{itemId}/showups", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            JsonObject user = call.user();
            JsonArray showups = array(event, "true".equals(call.param("soft")) ? "softShowups" : "showups");
            JsonObject showup = mine(showups, call.userId(), "sessionId", call.param("itemId"));
            if (showup == null) {
                showup = obj("id", store.newId("showup"), "userId", call.userId(), "sessionId", call.param("itemId"),
                        "created", EventStore.now(), "firstName", string(user, "firstName"),
                        "lastName", string(user, "lastName"), "imageUrl", string(user, "imageUrl"));
                showups.add(showup);
            }
            return showup;
        });
        server.on("POST", V2 + "items/{itemId}/message", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            JsonObject message = obj("id", store.newId("itemmsg"), "itemId", call.param("itemId"),
                    "message", string(call.jsonObject(), "body"), "userId", call.userId(), "created", EventStore.now());
            array(event, "itemMessages").add(message);
            return message;
        });
        server.on("GET", V2 + "items/{itemId}/staff", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            JsonArray staff = new JsonArray();
            for (JsonElement mapping : filter(array(event, "userExhibitorMappings"), "itemId", call.param("itemId"))) {
                staff.add(EventStore.publicUser(attendee(store, event, string(mapping.getAsJsonObject(), "userId"))));
            }
            return staff;
        });
        server.on("POST", V2 + "items/{itemId}/attendeescans", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            JsonObject body = call.jsonObject();
            JsonObject scanned = attendee(store, event, string(body, "scan"));
            JsonObject scan = obj("id", store.newId("scan"), "sessionId", call.param("itemId"),
                    "userId", string(scanned, "id"), "badgeId", string(body, "scanData"),
                    "scannedAt", body.has("timestamp") ? EventStore.format(new Date(body.get("timestamp").getAsLong()))
                            : EventStore.now(), "scannerUserId", call.userId());
            array(event, "attendeeScans").add(scan);
            return scan;
        });
        server.on("GET", V2 + "items/{itemId}/attendeescans", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            return filter(array(event, "attendeeScans"), "sessionId", call.param("itemId"));
        });
        server.on("GET", V2 + "items/{itemId}/polls", call -> {
            JsonObject event = call.event();
            item(event, call.param("itemId"));
            return polls(event, call.userId(), filter(array(event, "polls"), "itemId", call.param("itemId")));
        });
        server.on("GET", V2 + "polls", call -> {
            JsonObject event = call.event();
            JsonArray global = new JsonArray();
            for (JsonElement poll : array(event, "polls")) {
                if (string(poll.getAsJsonObject(), "itemId") == null) {
                    global.add(poll);
                }
            }
            return polls(event, call.userId(), global);
        });
        server.on("GET", V2 + "polls/{pollId}", call -> {
            JsonObject event = call.event();
            JsonArray one = new JsonArray();
            one.add(poll(event, call.param("pollId")));
            return polls(event, call.userId(), one).get(0);
        });
        server.on("POST", V2 + "polls/{pollId}/answers", call -> {
            JsonObject event = call.event();
            JsonObject poll = poll(event, call.param("pollId"));
            String optionId = string(call.jsonObject(), "optionId");
            if (find(array(poll, "choices"), "id", optionId) == null) {
                throw new ApiError(400, "No choice " + optionId + " in poll " + call.param("pollId"));
            }
            JsonArray answers = array(event, "pollAnswers");
            answers.remove(mine(answers, call.userId(), "pollId", call.param("pollId")));
            answers.add(obj("pollId", call.param("pollId"), "answerId", optionId, "userId", call.userId()));
            return obj("pollId", call.param("pollId"), "answerId", optionId);
        });
        server.on("POST", V2 + "surveys/{surveyId}/questions/{questionId}/answers", call -> {
            JsonObject event = call.event();
            if (find(array(event, "surveys"), "id", call.param("surveyId")) == null) {
                throw new ApiError(404, "No survey " + call.param("surveyId"));
            }
            JsonObject question = find(filter(array(event, "surveyQuestions"), "surveyId", call.param("surveyId")),
                    "id", call.param("questionId"));
            if (question == null) {
                throw new ApiError(404, "No question " + call.param("questionId") + " in survey " + call.param("surveyId"));
            }
            JsonObject body = call.jsonObject();
            JsonArray optionIds = body.has("optionIds") ? body.getAsJsonArray("optionIds") : new JsonArray();
            for (JsonElement optionId : optionIds) {
                if (!array(question, "choices").contains(optionId)) {
                    throw new ApiError(400, "No choice " + optionId + " in question " + call.param("questionId"));
                }
            }
            if (optionIds.size() == 0 && string(body, "answer") == null) {
                throw new ApiError(400, "No answer");
            }
            JsonObject answer = obj("surveyId", call.param("surveyId"), "questionId", call.param("questionId"),
                    "itemId", string(body, "itemId"), "answer", string(body, "answer"), "answerIds", optionIds,
                    "activityId", string(body, "activityId"));
            JsonArray answers = array(event, "surveyAnswers");
            for (JsonElement old : filter(filter(answers, "userId", call.userId()), "questionId", call.param("questionId"))) {
                if (Objects.equals(string(old.getAsJsonObject(), "itemId"), string(body, "itemId"))) {
                    answers.remove(old);
                }
            }
            JsonObject kept = EventStore.copy(answer);
            kept.addProperty("userId", call.userId());
            answers.add(kept);
            return answer;
        });
        server.on("GET", V2 + "recommendations/sessions", call -> sessionRecommendations(call.event(), call.userId()));
        server.on("GET", V2 + "recommendations/users/{userId}", call -> {
            JsonObject event = call.event();
            String userId = call.param("userId");
            JsonArray mine = array(attendee(store, event, userId), "userGroups");
            JsonArray recommendations = new JsonArray();
            for (JsonElement user : AdminRoutes.attendees(store, event)) {
                String otherId = string(user.getAsJsonObject(), "id");
                if (otherId.equals(userId) || find(filter(array(event, "follows"), "userId", userId),
                        "followedUserId", otherId) != null) {
                    continue;
                }
                for (JsonElement group : array(user.getAsJsonObject(), "userGroups")) {
                    if (mine.contains(group)) {
                        recommendations.add(obj("id", otherId, "algorithmId", 2));
                        break;
                    }
                }
            }
            return recommendations;
        });
    }

    /** The one record of the user among the records with that field's value, or null. */
    static JsonObject mine(JsonArray records, String userId, String field, String value) {
        return find(filter(records, "userId", userId), field, value);
    }

    private static JsonObject poll(JsonObject event, String pollId) {
        JsonObject poll = find(array(event, "polls"), "id", pollId);
        if (poll == null) {
            throw new ApiError(404, "No poll " + pollId);
        }
        return poll;
    }

    /** The polls with each choice's count of answers and the user's own answer. */
    private static JsonArray polls(JsonObject event, String userId, JsonArray polls) {
        JsonArray answered = new JsonArray();
        for (JsonElement element : polls) {
            JsonObject poll = EventStore.copy(element.getAsJsonObject());
            JsonArray answers = filter(array(event, "pollAnswers"), "pollId", string(poll, "id"));
            for (JsonElement choice : array(poll, "choices")) {
                choice.getAsJsonObject().addProperty("count",
                        filter(answers, "answerId", string(choice.getAsJsonObject(), "id")).size());
            }
            JsonObject mine = find(answers, "userId", userId);
            poll.addProperty("answer", mine == null ? null : string(mine, "answerId"));
            answered.add(poll);
        }
        return answered;
    }

    /** Sessions (items with a start) that the user has not bookmarked, the most bookmarked first. */
    private static JsonArray sessionRecommendations(final JsonObject event, String userId) {
        final JsonArray favorites = array(event, "favorites");
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonElement element : array(event, "items")) {
            JsonObject item = element.getAsJsonObject();
            if (string(item, "startDate") != null && mine(favorites, userId, "itemId", string(item, "id")) == null) {
                sessions.add(item);
            }
        }
        Collections.sort(sessions, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject l, JsonObject r) {
                return filter(favorites, "itemId", string(r, "id")).size() - filter(favorites, "itemId", string(l, "id")).size();
            }
        });
        JsonArray recommendations = new JsonArray();
        for (JsonObject session : sessions) {
            recommendations.add(obj("id", string(session, "id"), "algorithmId", 1));
        }
        return recommendations;
    }
}
