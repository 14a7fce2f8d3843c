package me.welretor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static me.welretor.stubserver.AdminRoutes.V2;
import static me.welretor.stubserver.AdminRoutes.attendees;
import static me.welretor.stubserver.EventStore.array;
import static me.welretor.stubserver.EventStore.filter;
import static me.welretor.stubserver.EventStore.find;
import static me.welretor.stubserver.EventStore.obj;
import static me.welretor.stubserver.EventStore.publicUser;
import static me.welretor.stubserver.EventStore.string;

/**
 * The v2 routes of users: profile, settings, favorites, follows, people lists, messages.
 */
class UserRoutes {

    /** Fields of a user that a profile update leaves alone. */
    private static final List<String> KEPT = Arrays.asList("id", "userId", "password", "applicationIds");

    static void register(StubServer server, final EventStore store) {
        server.on("PUT", V2 + "users/me", call -> update(store, call.user(), call.jsonObject()));
        server.on("PATCH", V2 + "users/me", call -> update(store, call.user(), call.jsonObject()));
        server.on("GET", V2 + "users/me/global", call -> {
            JsonObject user = call.user();
            return obj("id", string(user, "id"), "emailAddress", string(user, "emailAddress"),
                    "firstName", string(user, "firstName"), "lastName", string(user, "lastName"), "token", call.token());
        });
        server.on("POST", V2 + "users/me/image", call -> {
            JsonObject image = store.keepImage(call.bytes(), call.root());
            call.user().addProperty("imageUrl", string(image, "url"));
            return image;
        });
        server.on("GET", V2 + "images/{imageId}", call -> store.image(call.param("imageId")));
        server.on("POST", V2 + "users/me/push", call -> {
            call.user().addProperty("registrationId", string(call.jsonObject(), "registrationId"));
            return true;
        });
        server.on("GET", V2 + "users/me/settings", call -> {
            JsonObject user = call.user();
            return user.has("settings") ? user.get("settings") : obj("sendToFollowers", true);
        });
        server.on("PUT", V2 + "users/me/settings", call -> {
            call.user().add("settings", call.jsonObject());
            return true;
        });
        server.on("PUT", V2 + "users/me/oauth/{partner}", call -> {
            JsonObject user = call.user();
            JsonObject tokens = user.has("oauthTokens") ? user.getAsJsonObject("oauthTokens") : new JsonObject();
            tokens.add(call.param("partner"), call.jsonObject());
            user.add("oauthTokens", tokens);
            user.addProperty(connectedFlag(call.param("partner")), true);
            return true;
        });
        server.on("DELETE", V2 + "users/me/oauth/{partner}", call -> {
            JsonObject user = call.user();
            boolean had = user.has("oauthTokens") && user.getAsJsonObject("oauthTokens").remove(call.param("partner")) != null;
            user.addProperty(connectedFlag(call.param("partner")), false);
            return had;
        });
        server.on("GET", V2 + "users/me/matches", call -> matches(store, call.event(), call.user()));
        server.on("PUT", V2 + "users/me/usergroups", call -> {
            JsonObject user = call.user();
            user.add("userGroups", call.json().getAsJsonArray());
            return publicUser(user);
        });
        server.on("POST", V2 + "users/me/following/{userId}", call -> {
            JsonObject event = call.event();
            JsonObject followed = attendee(store, event, call.param("userId"));
            if (follow(event, call.userId(), call.param("userId")) == null) {
                array(event, "follows").add(obj("userId", call.userId(), "followedUserId", call.param("userId"),
                        "created", EventStore.now()));
            }
            return publicUser(followed);
        });
        server.on("DELETE", V2 + "users/me/following/{userId}", call -> {
            JsonObject event = call.event();
            JsonObject follow = follow(event, call.userId(), call.param("userId"));
            if (follow == null) {
                throw new ApiError(404, "Not following " + call.param("userId"));
            }
            array(event, "follows").remove(follow);
            return publicUser(attendee(store, event, call.param("userId")));
        });
        server.on("GET", V2 + "users/{userId}/followers", call -> {
            JsonObject event = call.event();
            JsonArray users = new JsonArray();
            for (JsonElement follow : filter(array(event, "follows"), "followedUserId", call.param("userId"))) {
                users.add(publicUser(attendee(store, event, string(follow.getAsJsonObject(), "userId"))));
            }
            return users;
        });
        server.on("GET", V2 + "users/{userId}/following", call -> {
            JsonObject event = call.event();
            JsonArray users = new JsonArray();
            for (JsonElement follow : filter(array(event, "follows"), "userId", call.param("userId"))) {
                users.add(publicUser(attendee(store, event, string(follow.getAsJsonObject(), "followedUserId"))));
            }
            return users;
        });
        server.on("POST", V2 + "users/{userId}/favorites/{itemId}", call -> {
            JsonObject event = call.event();
            checkSelf(call, call.param("userId"));
            JsonObject item = item(event, call.param("itemId"));
            JsonObject favorite = favorite(event, call.userId(), call.param("itemId"));
            if (favorite == null) {
                int taken = filter(array(event, "favorites"), "itemId", call.param("itemId")).size();
                boolean full = item.has("capacity") && taken >= item.get("capacity").getAsInt();
                favorite = obj("id", store.newId("fav"), "userId", call.userId(), "itemId", call.param("itemId"),
                        "waitlisted", full, "updated", EventStore.now());
                array(event, "favorites").add(favorite);
            }
            return favorite;
        });
        server.on("DELETE", V2 + "users/{userId}/favorites/{itemId}", call -> {
            JsonObject event = call.event();
            checkSelf(call, call.param("userId"));
            JsonObject favorite = favorite(event, call.userId(), call.param("itemId"));
            if (favorite == null) {
                throw new ApiError(404, "Not a favorite: " + call.param("itemId"));
            }
            array(event, "favorites").remove(favorite);
            favorite.addProperty("disabled", true);
            return favorite;
        });
        server.on("GET", V2 + "users/{userId}/badges", call -> {
            JsonObject event = call.event();
            JsonArray badges = new JsonArray();
            for (JsonElement badge : array(event, "badges")) {
                for (JsonElement userId : array(badge.getAsJsonObject(), "userIds")) {
                    if (userId.getAsString().equals(call.param("userId"))) {
                        badges.add(badge);
                    }
                }
            }
            return badges;
        });
        server.on("GET", V2 + "users/{userId}", call -> publicUser(attendee(store, call.event(), call.param("userId"))));
        server.on("GET", V2 + "users", call -> {
            String search = call.param("search") == null ? "" : call.param("search").toLowerCase(Locale.US);
            JsonArray found = new JsonArray();
            for (JsonElement user : attendees(store, call.event())) {
                if (fullName(user.getAsJsonObject()).toLowerCase(Locale.US).contains(search)) {
                    found.add(user);
                }
            }
            return found;
        });
        server.on("GET", V2 + "leaderboard", call -> leaderboard(store, call.event()));
        server.on("GET", V2 + "usergroups/{groupId}/users", call -> {
            JsonArray members = new JsonArray();
            for (JsonElement user : attendees(store, call.event())) {
                if (array(user.getAsJsonObject(), "userGroups").contains(new JsonPrimitive(call.param("groupId")))) {
                    members.add(user);
                }
            }
            return members;
        });
        server.on("POST", V2 + "users/{toUserId}/messages", call -> {
            JsonObject event = call.event();
            attendee(store, event, call.param("toUserId"));
            JsonObject message = obj("id", store.newId("msg"), "userId", call.userId(), "toUserId", call.param("toUserId"),
                    "message", string(call.jsonObject(), "body"), "created", EventStore.now());
            array(event, "userMessages").add(message);
            return message;
        });
        server.on("POST", V2 + "users/{toUserId}/sessionnote", call -> {
            JsonObject event = call.event();
            attendee(store, event, call.param("toUserId"));
            array(event, "sessionNotes").add(obj("userId", call.userId(), "toUserId", call.param("toUserId"),
                    "body", string(call.jsonObject(), "body"), "created", EventStore.now()));
            return true;
        });
        server.on("POST", V2 + "satisfaction/{campaignResponseId}", call -> {
            array(call.event(), "satisfactionResponses").add(obj("id", call.param("campaignResponseId"),
                    "userId", call.userId(), "state", call.jsonObject().get("state"), "created", EventStore.now()));
            return true;
        });
    }

    private static JsonObject update(EventStore store, JsonObject user, JsonObject changes) {
        for (String unique : new String[] {"userName", "emailAddress"}) {
            String value = string(changes, unique);
            for (JsonElement other : store.users()) {
                if (value != null && other != user && value.equalsIgnoreCase(string(other.getAsJsonObject(), unique))) {
                    throw new ApiError(409, 316, unique + " is registered to another account");
                }
            }
        }
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            if (!KEPT.contains(entry.getKey())) {
                user.add(entry.getKey(), entry.getValue());
            }
        }
        user.addProperty("updated", EventStore.now());
        return publicUser(user);
    }

    private static String connectedFlag(String partner) {
        String name = partner.substring(0, 1).toUpperCase(Locale.US) + partner.substring(1).toLowerCase(Locale.US);
        return "isOAuthConnectedTo" + name.replace("Linkedin", "LinkedIn");
    }

    private static void checkSelf(StubServer.Call call, String userId) {
        if (!call.userId().equals(userId)) {
            throw new ApiError(403, "Only your own favorites");
        }
    }

    static JsonObject attendee(EventStore store, JsonObject event, String userId) {
        JsonObject user = store.user(userId);
        if (user == null || !store.isMember(user, string(event, "id"))) {
            throw new ApiError(404, "No attendee " + userId);
        }
        return user;
    }

    static JsonObject item(JsonObject event, String itemId) {
        JsonObject item = find(array(event, "items"), "id", itemId);
        if (item == null) {
            throw new ApiError(404, "No item " + itemId);
        }
        return item;
    }

    private static JsonObject favorite(JsonObject event, String userId, String itemId) {
        return find(filter(array(event, "favorites"), "userId", userId), "itemId", itemId);
    }

    private static JsonObject follow(JsonObject event, String userId, String followedUserId) {
        return find(filter(array(event, "follows"), "userId", userId), "followedUserId", followedUserId);
    }

    static String fullName(JsonObject user) {
        return (string(user, "firstName") + " " + string(user, "lastName")).replace("null", "").trim();
    }

    /** Other attendees who share interests (user groups) with the user, the most shared first. */
    private static JsonArray matches(EventStore store, JsonObject event, JsonObject me) {
        final JsonArray mine = array(me, "userGroups");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement user : attendees(store, event)) {
            if (!string(user.getAsJsonObject(), "id").equals(string(me, "id")) && shared(mine, user.getAsJsonObject()) > 0) {
                found.add(user.getAsJsonObject());
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject l, JsonObject r) {
                return shared(mine, r) - shared(mine, l);
            }
        });
        JsonArray answer = new JsonArray();
        for (JsonObject user : found) {
            answer.add(user);
        }
        return answer;
    }

    private static int shared(JsonArray groups, JsonObject user) {
        int count = 0;
        for (JsonElement group : array(user, "userGroups")) {
            count += groups.contains(group) ? 1 : 0;
        }
        return count;
    }

    /** The attendees by score: 10 a check-in, 5 a showup, 2 a comment, 1 a like; with their rank. */
    private static JsonArray leaderboard(EventStore store, JsonObject event) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement element : attendees(store, event)) {
            JsonObject user = element.getAsJsonObject();
            String id = string(user, "id");
            int score = 10 * filter(array(event, "activities"), "sourceUserId", id).size()
                    + 5 * filter(array(event, "showups"), "userId", id).size()
                    + 2 * filter(array(event, "comments"), "userId", id).size()
                    + filter(array(event, "likes"), "userId", id).size();
            user.addProperty("score", score);
            user.addProperty("points", String.valueOf(score));
            users.add(user);
        }
        Collections.sort(users, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject l, JsonObject r) {
                return r.get("score").getAsInt() - l.get("score").getAsInt();
            }
        });
        JsonArray answer = new JsonArray();
        for (int i = 0; i < users.size(); i++) {
            users.get(i).addProperty("rank", String.valueOf(i + 1));
            answer.add(users.get(i));
        }
        return answer;
    }
}
