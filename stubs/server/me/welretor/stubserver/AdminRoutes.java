/*
 * Binds handlers for the v2 paths on the given StubServer; each handler reads or changes the JSON
 * users and events held by the shared EventStore, and some refuse a call by throwing ApiError. The
 * static helpers shape those answers: admin copies an event's listed fields, assets zips one
 * generated image per distinct icon name, and attendees and exhibitorItemIds pick records by
 * membership or by exhibitor mapping.
 */
package me.welretor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static me.welretor.stubserver.EventStore.array;
import static me.welretor.stubserver.EventStore.filter;
import static me.welretor.stubserver.EventStore.obj;
import static me.welretor.stubserver.EventStore.string;

/**
 * The v2 routes of log-in, events and their configuration, and the full syncs (data dump, user dump, attendees,
 * exhibitor data dump).
 */
class AdminRoutes {

    static final String V2 = "/api/v2/";

    /** The arrays of an event that make its data dump. */
    private static final String[] DATA_DUMP = {"lists", "filterGroups", "filters", "items", "userGroups", "surveys",
            "surveyQuestions", "itemRelationships", "itemFiles", "files", "polls", "surveyItemMappings",
            "surveyListMappings", "userExhibitorMappings", "beaconMessages", "badges", "exhibitorPortalMappings"};

    private static final int ICON_SIZE = 96;

    /** The fields of an event that its Admin form holds, besides the configuration. */
    private static final String[] ADMIN = {"id", "name", "description", "bundleId", "startDate", "endDate",
            "timeZone", "updated"};

    static void register(StubServer server, final EventStore store) {
        server.on("POST", V2 + "authenticate", call -> {
            JsonObject body = call.jsonObject();
            String token = store.logIn(string(body, "emailAddress"), string(body, "password"));
            JsonObject user = store.userForToken(token);
            JsonArray globalUsers = new JsonArray();
            globalUsers.add(obj("id", string(user, "id"), "emailAddress", string(user, "emailAddress"),
                    "firstName", string(user, "firstName"), "lastName", string(user, "lastName"), "token", token));
            return globalUsers;
        });
        server.on("POST", V2 + "authenticate/email", call -> {
            JsonObject user = store.userByEmail(string(call.jsonObject(), "emailAddress"));
            return obj("exists", user != null, "hasPassword", user != null && string(user, "password") != null);
        });
        server.on("GET", V2 + "applications", call -> {
            JsonObject user = call.user();
            JsonArray admins = new JsonArray();
            for (JsonElement event : store.events()) {
                if (store.isMember(user, string(event.getAsJsonObject(), "id"))) {
                    admins.add(admin(event.getAsJsonObject(), false));
                }
            }
            return admins;
        });
        server.on("GET", V2 + "applications/{appId}/config", call -> {
            JsonObject event = store.event(call.param("appId"));
            if (!store.isMember(call.user(), call.param("appId"))) {
                throw new ApiError(403, "Not an attendee of " + call.param("appId"));
            }
            JsonArray admins = new JsonArray();
            JsonObject admin = admin(event, true);
            admin.add("configuration", TileRoutes.withTileUrls(admin.getAsJsonObject("configuration"),
                    call.param("appId"), call.root()));
            admin.addProperty("assetsUrl", call.root() + "api/v2/applications/" + call.param("appId") + "/assets.zip");
            admins.add(admin);
            return admins;
        });
        server.on("GET", V2 + "applications/{appId}/assets.zip", call -> assets(store.event(call.param("appId"))));
        server.on("POST", V2 + "applications/{appId}/link", call -> {
            JsonObject user = call.user();
            store.event(call.param("appId"));
            if (!store.isMember(user, call.param("appId"))) {
                array(user, "applicationIds").add(call.param("appId"));
            }
            JsonArray users = new JsonArray();
            users.add(EventStore.publicUser(user));
            return users;
        });
        server.on("POST", V2 + "logout", call -> {
            call.user();
            return store.logOut(call.token());
        });
        server.on("POST", V2 + "password/reset", call -> {
            JsonObject user = store.userByEmail(string(call.jsonObject(), "emailAddress"));
            if (user == null) {
                throw new ApiError(404, "No account for this e-mail");
            }
            array(user, "passwordResets").add(EventStore.now());
            return true;
        });
        server.on("GET", V2 + "datadump", call -> {
            JsonObject event = call.event();
            JsonObject dump = obj("id", string(event, "id"), "updated", EventStore.now());
            for (String name : DATA_DUMP) {
                dump.add(name, array(event, name));
            }
            return dump;
        });
        server.on("GET", V2 + "exhibitordatadump", call -> {
            JsonObject event = call.event();
            JsonArray leads = new JsonArray();
            for (JsonElement itemId : exhibitorItemIds(event, call.userId())) {
                leads.addAll(filter(array(event, "leads"), "itemId", itemId.getAsString()));
            }
            return obj("id", call.userId(), "leads", leads);
        });
        server.on("GET", V2 + "users/{userId}/dump", call -> {
            JsonObject event = call.event();
            String userId = call.param("userId");
            if (!userId.equals(call.userId())) {
                throw new ApiError(403, "Only your own data");
            }
            JsonArray following = new JsonArray();
            for (JsonElement follow : filter(array(event, "follows"), "userId", userId)) {
                following.add(follow.getAsJsonObject().get("followedUserId"));
            }
            return obj("id", userId, "favorites", filter(array(event, "favorites"), "userId", userId),
                    "following", following, "showups", filter(array(event, "showups"), "userId", userId),
                    "ratings", filter(array(event, "ratings"), "userId", userId));
        });
        server.on("GET", V2 + "admin/userlist", call -> attendees(store, call.event()));
    }

    static JsonObject admin(JsonObject event, boolean withConfiguration) {
        JsonObject admin = new JsonObject();
        for (String name : ADMIN) {
            if (event.has(name)) {
                admin.add(name, event.get(name));
            }
        }
        if (withConfiguration) {
            admin.add("configuration", event.get("configuration"));
        }
        return admin;
    }

    /**
     * The event's assets zip: an image for each icon of the grid and of the update objects, in the sizes that the
     * app picks by screen density (icon.png, icon@2x.png, icon@40px.png): a disc in a colour of each icon's own.
     */
    static byte[] assets(JsonObject event) throws IOException {
        JsonObject configuration = event.getAsJsonObject("configuration");
        Set<String> icons = new LinkedHashSet<>();
        for (String kind : new String[] {"grid", "updateObjects"}) {
            for (JsonElement entry : array(configuration, kind)) {
                if (string(entry.getAsJsonObject(), "icon") != null) {
                    icons.add(string(entry.getAsJsonObject(), "icon"));
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            int index = 0;
            for (String icon : icons) {
                byte[] png = TileRoutes.png(ICON_SIZE, Color.getHSBColor(index++ * 0.618f % 1, 0.7f, 0.8f), true);
                for (String suffix : new String[] {".png", "@2x.png", "@40px.png"}) {
                    zip.putNextEntry(new ZipEntry(icon + suffix));
                    zip.write(png);
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** The users of the event, without their passwords. */
    static JsonArray attendees(EventStore store, JsonObject event) {
        JsonArray users = new JsonArray();
        for (JsonElement user : store.users()) {
            if (store.isMember(user.getAsJsonObject(), string(event, "id"))) {
                users.add(EventStore.publicUser(user.getAsJsonObject()));
            }
        }
        return users;
    }

    /** The exhibitors (item ids) that the user staffs. */
    static JsonArray exhibitorItemIds(JsonObject event, String userId) {
        JsonArray itemIds = new JsonArray();
        for (JsonElement mapping : filter(array(event, "userExhibitorMappings"), "userId", userId)) {
            itemIds.add(mapping.getAsJsonObject().get("itemId"));
        }
        return itemIds;
    }
}
