package me.welretor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the event platform's storage: the event data file loaded at start (events with their configuration,
 * lists, items, booths, surveys, polls, ... and the users with their passwords), plus what the app posts, kept in
 * memory in the same tree.
 */
public class EventStore {

    private static final List<String> SERVER_ONLY = Arrays.asList("password", "applicationIds", "oauthTokens",
            "settings", "passwordResets", "magicLinks");

    private final JsonObject mData;
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private int mNextId = 1000;

    public EventStore(String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            mData = new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    public JsonArray events() {
        return array(mData, "events");
    }

    public JsonArray users() {
        return array(mData, "users");
    }

    /** The metrics that the app tracked. */
    public JsonArray metrics() {
        return array(mData, "metrics");
    }

    public JsonObject event(String appId) {
        JsonObject event = find(events(), "id", appId);
        if (event == null) {
            throw new ApiError(404, "No event " + appId);
        }
        return event;
    }

    public JsonObject user(String userId) {
        return find(users(), "id", userId);
    }

    public JsonObject userByEmail(String email) {
        for (JsonElement user : users()) {
            if (email != null && email.equalsIgnoreCase(string(user.getAsJsonObject(), "emailAddress"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    public boolean isMember(JsonObject user, String appId) {
        for (JsonElement id : array(user, "applicationIds")) {
            if (id.getAsString().equals(appId)) {
                return true;
            }
        }
        return false;
    }

    /** Checks e-mail and password, hands out a new token for the user. */
    public String logIn(String email, String password) {
        JsonObject user = userByEmail(email);
        if (user == null || password == null || !password.equals(string(user, "password"))) {
            throw new ApiError(401, "Invalid e-mail or password");
        }
        return newToken(string(user, "id"));
    }

    public String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, userId);
        return token;
    }

    public JsonObject userForToken(String token) {
        String userId = token == null ? null : mTokens.get(token);
        return userId == null ? null : user(userId);
    }

    /** Ends the session of the token; false when it had none. */
    public boolean logOut(String token) {
        return mTokens.remove(token) != null;
    }

    public String newId(String prefix) {
        return prefix + (mNextId++);
    }

    /** Keeps an uploaded image; answers its Image form (id and the url this server serves it at). */
    public JsonObject keepImage(byte[] bytes, String root) {
        if (bytes.length == 0) {
            throw new ApiError(400, "No image");
        }
        String id = newId("img");
        mImages.put(id, bytes);
        return obj("id", id, "url", root + "api/v2/images/" + id);
    }

    public byte[] image(String id) {
        byte[] bytes = mImages.get(id);
        if (bytes == null) {
            throw new ApiError(404, "No image " + id);
        }
        return bytes;
    }

    /** The user as the app sees it: without the password and what only the server keeps. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : user.entrySet()) {
            if (!SERVER_ONLY.contains(entry.getKey())) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    public static JsonObject copy(JsonObject object) {
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }

    public static JsonArray array(JsonObject owner, String name) {
        if (!owner.has(name) || !owner.get(name).isJsonArray()) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    public static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.isJsonObject() && value != null && value.equals(string(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonArray filter(JsonArray array, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement element : array) {
            if (element.isJsonObject() && value != null && value.equals(string(element.getAsJsonObject(), key))) {
                found.add(element);
            }
        }
        return found;
    }

    /** A JSON object from name/value pairs (values: JsonElement, String, Number, Boolean or null). */
    public static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            Object value = namesAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add(name, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(name, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(name, (Boolean) value);
            } else if (value != null) {
                object.addProperty(name, value.toString());
            }
        }
        return object;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String format(Date date) {
        return dateFormat().format(date);
    }

    public static String now() {
        return format(new Date());
    }

    /** Reads an API date (ISO 8601 UTC, with or without millis, or epoch millis); null when absent. */
    public static Date date(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        if (text.matches("\\d+")) {
            return new Date(Long.parseLong(text));
        }
        try {
            return dateFormat().parse(text.replaceAll("\\.\\d+Z$", "Z"));
        } catch (ParseException e) {
            throw new ApiError(400, "Not a date: " + text);
        }
    }

    public static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
