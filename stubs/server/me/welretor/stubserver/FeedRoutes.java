package me.welretor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static me.welretor.stubserver.AdminRoutes.V2;
import static me.welretor.stubserver.EventStore.array;
import static me.welretor.stubserver.EventStore.date;
import static me.welretor.stubserver.EventStore.filter;
import static me.welretor.stubserver.EventStore.find;
import static me.welretor.stubserver.EventStore.obj;
import static me.welretor.stubserver.EventStore.string;
import static me.welretor.stubserver.ItemRoutes.mine;
import static me.welretor.stubserver.UserRoutes.fullName;
import static me.welretor.stubserver.UserRoutes.item;

/**
 * The v2 routes of the activity feed (check-ins, likes, comments, images, the photo feed), mentions and hashtags,
 * notifications, metrics and the utilities.
 */
class FeedRoutes {

    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final int PAGE_SIZE = 20;

    static void register(StubServer server, final EventStore store) {
        server.on("GET", V2 + "activities", call -> {
            JsonObject event = call.event();
            Date since = date(call.param("since"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : array(event, "activities")) {
                JsonObject activity = element.getAsJsonObject();
                // "since" pages back: the posts last updated before it (the app's modifiedBefore)
                if (!activity.has("disabled") && (since == null || date(updated(activity)).before(since))
                        && matches(call.param("userId"), string(activity, "sourceUserId"))
                        && matches(call.param("itemId"), string(activity, "itemId"))
                        && (call.param("hashtag") == null || hashtags(activity).contains(call.param("hashtag").toLowerCase(Locale.US)))) {
                    found.add(activity);
                }
            }
            JsonArray groups = groups(event, call.userId(), found);
            while (groups.size() > PAGE_SIZE) {
                groups.remove(PAGE_SIZE);
            }
            if (call.param("itemId") == null) {
                return groups;
            }
            item(event, call.param("itemId"));
            return new StubServer.Answer(groups, null,
                    obj("showUps", filter(array(event, "showups"), "sessionId", call.param("itemId"))));
        });
        server.on("GET", V2 + "activities/{activityId}", call -> {
            JsonObject event = call.event();
            List<JsonObject> one = new ArrayList<>();
            one.add(activity(event, call.param("activityId")));
            return groups(event, call.userId(), one).get(0);
        });
        server.on("POST", V2 + "activities", call -> {
            JsonObject event = call.event();
            JsonObject post = call.jsonObject();
            String notes = string(post, "notes");
            String itemId = string(post, "targetId");
            int images = post.has("expectedImageCount") ? post.get("expectedImageCount").getAsInt() : 0;
            if ((notes == null || notes.trim().isEmpty()) && images == 0 && itemId == null) {
                throw new ApiError(400, "An update needs a text, an image or a check-in");
            }
            String title = itemId == null ? null : string(item(event, itemId), "name");
            JsonObject activity = obj("id", store.newId("act"), "type", "CHECKIN", "sourceUserId", call.userId(),
                    "created", EventStore.now(), "updated", EventStore.now(), "notes", notes, "itemId", itemId,
                    "notify", post.get("notify"));
            array(event, "activities").add(activity);
            List<JsonObject> one = new ArrayList<>();
            one.add(activity);
            JsonObject item = groups(event, call.userId(), one).get(0).getAsJsonObject()
                    .getAsJsonArray("activities").get(0).getAsJsonObject();
            return new StubServer.Answer(item, obj("title", "Posted",
                    "message", title == null ? "Your update was posted" : "You checked in to " + title), null);
        });
        server.on("POST", V2 + "activities/{activityId}/images", call -> {
            JsonObject activity = own(call, activity(call.event(), call.param("activityId")));
            JsonObject image = store.keepImage(call.bytes(), call.root());
            activity.add("imageUrl", image.get("url"));
            activity.addProperty("updated", EventStore.now());
            return image;
        });
        server.on("DELETE", V2 + "activities/{activityId}", call -> {
            JsonObject activity = own(call, activity(call.event(), call.param("activityId")));
            activity.addProperty("disabled", true);
            activity.addProperty("updated", EventStore.now());
            return activity;
        });
        server.on("POST", V2 + "activities/{activityId}/flag", call -> {
            JsonObject activity = activity(call.event(), call.param("activityId"));
            JsonArray flags = array(activity, "flaggedBy");
            if (flags.contains(new JsonPrimitive(call.userId()))) {
                return false;
            }
            flags.add(call.userId());
            return true;
        });
        server.on("POST", V2 + "activities/{activityId}/likes", call -> {
            JsonObject event = call.event();
            JsonObject activity = activity(event, call.param("activityId"));
            JsonObject like = mine(array(event, "likes"), call.userId(), "checkinId", call.param("activityId"));
            if (like == null) {
                like = obj("id", store.newId("like"), "checkinId", call.param("activityId"), "userId", call.userId());
                array(event, "likes").add(like);
                activity.addProperty("updated", EventStore.now());
            }
            return like;
        });
        server.on("DELETE", V2 + "activities/{activityId}/likes", call -> {
            JsonObject event = call.event();
            JsonObject activity = activity(event, call.param("activityId"));
            JsonObject like = mine(array(event, "likes"), call.userId(), "checkinId", call.param("activityId"));
            if (like == null) {
                throw new ApiError(404, "Not liked: " + call.param("activityId"));
            }
            array(event, "likes").remove(like);
            activity.addProperty("updated", EventStore.now());
            return null;
        });
        server.on("POST", V2 + "activities/{activityId}/comments", call -> {
            JsonObject event = call.event();
            JsonObject activity = activity(event, call.param("activityId"));
            String text = string(call.jsonObject(), "comment");
            if (text == null || text.trim().isEmpty()) {
                throw new ApiError(400, "An empty comment");
            }
            JsonObject comment = obj("id", store.newId("comment"), "checkinId", call.param("activityId"),
                    "userId", call.userId(), "comment", text, "created", EventStore.now());
            array(event, "comments").add(comment);
            activity.addProperty("updated", EventStore.now());
            return comment;
        });
        server.on("DELETE", V2 + "activities/{activityId}/comments/{commentId}", call -> {
            JsonObject event = call.event();
            JsonObject activity = activity(event, call.param("activityId"));
            JsonObject comment = find(filter(array(event, "comments"), "checkinId", call.param("activityId")),
                    "id", call.param("commentId"));
            if (comment == null || !call.userId().equals(string(comment, "userId"))) {
                throw new ApiError(404, "No comment of yours " + call.param("commentId"));
            }
            array(event, "comments").remove(comment);
            activity.addProperty("updated", EventStore.now());
            return null;
        });
        server.on("GET", V2 + "photofeed", call -> {
            List<JsonObject> photos = new ArrayList<>();
            for (JsonElement element : array(call.event(), "activities")) {
                JsonObject activity = element.getAsJsonObject();
                if (string(activity, "imageUrl") != null && !activity.has("disabled")) {
                    photos.add(obj("id", string(activity, "id"), "userId", string(activity, "sourceUserId"),
                            "imageUrl", string(activity, "imageUrl"), "caption", string(activity, "notes"),
                            "created", string(activity, "created")));
                }
            }
            newestFirst(photos);
            int page = call.param("page") == null ? 0 : Integer.parseInt(call.param("page"));
            JsonArray answer = new JsonArray();
            for (int i = page * PAGE_SIZE; i < Math.min(photos.size(), (page + 1) * PAGE_SIZE); i++) {
                answer.add(photos.get(i));
            }
            return answer;
        });
        server.on("GET", V2 + "mentions", call -> {
            JsonObject event = call.event();
            String filter = call.param("filter") == null ? "" : call.param("filter").toLowerCase(Locale.US);
            JsonArray mentions = new JsonArray();
            for (JsonElement user : AdminRoutes.attendees(store, event)) {
                String name = fullName(user.getAsJsonObject());
                if (name.toLowerCase(Locale.US).contains(filter)) {
                    mentions.add(obj("id", string(user.getAsJsonObject(), "id"), "name", name, "type", "user",
                            "imageUrl", string(user.getAsJsonObject(), "imageUrl")));
                }
            }
            for (JsonElement item : array(event, "items")) {
                String name = string(item.getAsJsonObject(), "name");
                if (name != null && name.toLowerCase(Locale.US).contains(filter)) {
                    mentions.add(obj("id", string(item.getAsJsonObject(), "id"), "name", name, "type", "item",
                            "imageUrl", string(item.getAsJsonObject(), "imageUrl")));
                }
            }
            return mentions;
        });
        server.on("GET", V2 + "hashtags", call -> {
            String filter = call.param("filter") == null ? "" : call.param("filter").toLowerCase(Locale.US);
            final Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonElement activity : array(call.event(), "activities")) {
                if (!activity.getAsJsonObject().has("disabled")) {
                    for (String tag : hashtags(activity.getAsJsonObject())) {
                        if (tag.startsWith(filter)) {
                            counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
                        }
                    }
                }
            }
            List<String> tags = new ArrayList<>(counts.keySet());
            Collections.sort(tags, new Comparator<String>() {
                @Override
                public int compare(String l, String r) {
                    return counts.get(r) - counts.get(l);
                }
            });
            JsonArray hashtags = new JsonArray();
            for (String tag : tags) {
                hashtags.add(obj("id", tag, "name", tag, "count", counts.get(tag)));
            }
            return hashtags;
        });
        server.on("POST", V2 + "notifications/read", call -> {
            boolean any = false;
            for (JsonElement notification : filter(array(call.event(), "notifications"), "userId", call.userId())) {
                any |= !notification.getAsJsonObject().has("read");
                notification.getAsJsonObject().addProperty("read", EventStore.now());
            }
            return any;
        });
        server.on("POST", V2 + "notifications/{notificationId}/read", call -> {
            JsonObject notification = mine(array(call.event(), "notifications"), call.userId(), "id",
                    call.param("notificationId"));
            if (notification == null) {
                throw new ApiError(404, "No notification " + call.param("notificationId"));
            }
            notification.addProperty("read", EventStore.now());
            return true;
        });
        server.on("POST", V2 + "utilities/interest", call -> {
            array(call.event(), "interests").add(obj("userId", call.userId(), "created", EventStore.now()));
            return true;
        });
        server.on("POST", V2 + "metrics", call -> {
            store.metrics().add(call.jsonObject());
            return true;
        });
        server.on("GET", V2 + "utilities/emergency", call -> {
            JsonObject event = call.event();
            return event.has("emergency") ? event.get("emergency") : new JsonObject();
        });
        server.on("GET", V2 + "utilities/error/{code}", call -> {
            int code = Integer.parseInt(call.param("code"));
            throw new ApiError(code < 400 ? 500 : code, code, "Simulated error " + code);
        });
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private static List<String> hashtags(JsonObject activity) {
        List<String> tags = new ArrayList<>();
        Matcher m = HASHTAG.matcher(String.valueOf(string(activity, "notes")));
        while (m.find()) {
            tags.add(m.group(1).toLowerCase(Locale.US));
        }
        return tags;
    }

    private static String updated(JsonObject activity) {
        return activity.has("updated") ? string(activity, "updated") : string(activity, "created");
    }

    private static JsonObject activity(JsonObject event, String activityId) {
        JsonObject activity = find(array(event, "activities"), "id", activityId);
        if (activity == null || activity.has("disabled")) {
            throw new ApiError(404, "No activity " + activityId);
        }
        return activity;
    }

    private static JsonObject own(StubServer.Call call, JsonObject activity) {
        if (!call.userId().equals(string(activity, "sourceUserId"))) {
            throw new ApiError(403, "Not your activity");
        }
        return activity;
    }

    private static void newestFirst(List<JsonObject> activities) {
        Collections.sort(activities, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject l, JsonObject r) {
                return string(r, "created").compareTo(string(l, "created"));
            }
        });
    }

    /**
     * Groups the activities, newest first: the activities of one type about one item make a group; each with
     * its counts of likes and comments and whether the user likes it.
     */
    private static JsonArray groups(JsonObject event, String userId, List<JsonObject> activities) {
        newestFirst(activities);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject activity : activities) {
            String id = string(activity, "id");
            String groupingId = string(activity, "type") + ":" + (string(activity, "itemId") == null ? id : string(activity, "itemId"));
            JsonObject group = groups.get(groupingId);
            if (group == null) {
                group = obj("id", groupingId, "groupingId", groupingId, "updated", updated(activity),
                        "activities", new JsonArray());
                groups.put(groupingId, group);
            }
            if (updated(activity).compareTo(string(group, "updated")) > 0) {
                group.addProperty("updated", updated(activity));
            }
            JsonObject item = EventStore.copy(activity);
            item.remove("flaggedBy");
            JsonArray likes = filter(array(event, "likes"), "checkinId", id);
            item.addProperty("likeCount", likes.size());
            item.add("comments", filter(array(event, "comments"), "checkinId", id));
            item.addProperty("commentCount", item.getAsJsonArray("comments").size());
            item.addProperty("liked", find(likes, "userId", userId) != null);
            group.getAsJsonArray("activities").add(item);
        }
        JsonArray answer = new JsonArray();
        for (JsonObject group : groups.values()) {
            answer.add(group);
        }
        return answer;
    }
}
