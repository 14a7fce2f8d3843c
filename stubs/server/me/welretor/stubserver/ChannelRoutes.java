package me.welretor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static me.welretor.stubserver.AdminRoutes.V2;
import static me.welretor.stubserver.EventStore.array;
import static me.welretor.stubserver.EventStore.filter;
import static me.welretor.stubserver.EventStore.find;
import static me.welretor.stubserver.EventStore.obj;
import static me.welretor.stubserver.EventStore.string;
import static me.welretor.stubserver.ItemRoutes.mine;
import static me.welretor.stubserver.UserRoutes.attendee;
import static me.welretor.stubserver.UserRoutes.item;

/**
 * The chat: rooms (GROUP direct messages, TOPIC channels, SESSION rooms), members, messages, blocked users, and the
 * web socket (its own port on 127.0.0.1) that pushes each new message, {"message": Message}, to the sockets
 * subscribed to its room ({"mType": "CHAT", "args": roomId}).
 */
class ChannelRoutes {

    private final Pusher mPusher;

    private ChannelRoutes(Pusher pusher) {
        mPusher = pusher;
    }

    void stop() {
        try {
            mPusher.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static ChannelRoutes register(StubServer server, final EventStore store) throws IOException {
        final Pusher pusher;
        try {
            pusher = new Pusher(store);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        server.on("GET", V2 + "channels/socket", call -> {
            call.event();
            return "ws://127.0.0.1:" + pusher.getPort() + "/channels";
        });
        server.on("GET", V2 + "channels/rooms", call -> {
            JsonObject event = call.event();
            JsonArray rooms = new JsonArray();
            for (JsonElement room : array(event, "rooms")) {
                if (canSee(room.getAsJsonObject(), call.userId())) {
                    rooms.add(answer(event, room.getAsJsonObject(), call.userId()));
                }
            }
            return rooms;
        });
        server.on("POST", V2 + "channels/rooms", call -> {
            JsonObject event = call.event();
            JsonObject wanted = call.jsonObject();
            Set<String> members = new HashSet<>();
            members.add(call.userId());
            for (JsonElement member : array(wanted, "members")) {
                members.add(string(attendee(store, event, member.getAsString()), "id"));
            }
            for (JsonElement room : filter(array(event, "rooms"), "type", string(wanted, "type"))) {
                if (members.equals(memberSet(room.getAsJsonObject()))) {
                    return answer(event, room.getAsJsonObject(), call.userId());
                }
            }
            JsonArray memberIds = new JsonArray();
            for (String member : members) {
                memberIds.add(member);
            }
            JsonObject room = obj("id", String.valueOf(array(event, "rooms").size() + 1), "type", string(wanted, "type"),
                    "title", string(wanted, "title"), "members", memberIds, "created", EventStore.now());
            array(event, "rooms").add(room);
            return answer(event, room, call.userId());
        });
        server.on("POST", V2 + "channels/rooms/{roomId}/members", call -> join(call, true));
        server.on("DELETE", V2 + "channels/rooms/{roomId}/members", call -> join(call, false));
        server.on("GET", V2 + "channels/rooms/{roomId}/messages", call -> {
            JsonObject event = call.event();
            room(event, call.param("roomId"), call.userId());
            int since = call.param("since") == null ? 0 : Integer.parseInt(call.param("since"));
            JsonArray messages = new JsonArray();
            for (JsonElement message : filter(array(event, "roomMessages"), "roomId", call.param("roomId"))) {
                if (message.getAsJsonObject().get("index").getAsInt() > since) {
                    messages.add(message);
                }
            }
            return messages;
        });
        server.on("POST", V2 + "channels/rooms/{roomId}/messages", call -> {
            JsonObject event = call.event();
            JsonObject room = room(event, call.param("roomId"), call.userId());
            if (!memberSet(room).contains(call.userId())) {
                throw new ApiError(403, "Join the room first");
            }
            for (String member : memberSet(room)) {
                if ("GROUP".equals(string(room, "type")) && mine(array(event, "blocks"), member, "blockedUserId",
                        call.userId()) != null) {
                    throw new ApiError(403, "Blocked by " + member);
                }
            }
            JsonObject posted = call.jsonObject();
            JsonObject message = obj("index", filter(array(event, "roomMessages"), "roomId", call.param("roomId")).size() + 1,
                    "roomId", Integer.parseInt(call.param("roomId")), "userId", call.userId(),
                    "type", string(posted, "type") == null ? "TEXT" : string(posted, "type"), "data", posted.get("data"),
                    "created", EventStore.now(), "status", 0);
            array(event, "roomMessages").add(message);
            pusher.push(string(event, "id"), call.param("roomId"), message);
            return message;
        });
        server.on("GET", V2 + "channels/blocks", call -> {
            JsonArray blocked = new JsonArray();
            for (JsonElement block : filter(array(call.event(), "blocks"), "userId", call.userId())) {
                blocked.add(obj("userId", string(block.getAsJsonObject(), "blockedUserId")));
            }
            return blocked;
        });
        server.on("POST", V2 + "channels/blocks/{userId}", call -> {
            JsonObject event = call.event();
            attendee(store, event, call.param("userId"));
            if (mine(array(event, "blocks"), call.userId(), "blockedUserId", call.param("userId")) == null) {
                array(event, "blocks").add(obj("userId", call.userId(), "blockedUserId", call.param("userId")));
            }
            return obj("userId", call.param("userId"));
        });
        server.on("DELETE", V2 + "channels/blocks/{userId}", call -> {
            JsonObject event = call.event();
            JsonObject block = mine(array(event, "blocks"), call.userId(), "blockedUserId", call.param("userId"));
            if (block == null) {
                throw new ApiError(404, "Not blocked: " + call.param("userId"));
            }
            array(event, "blocks").remove(block);
            return obj("userId", call.param("userId"));
        });
        server.on("POST", V2 + "channels/sessions/{itemId}", call -> {
            JsonObject event = call.event();
            JsonObject session = item(event, call.param("itemId"));
            JsonObject room = find(filter(array(event, "rooms"), "type", "SESSION"), "itemId", call.param("itemId"));
            if (room == null) {
                room = obj("id", String.valueOf(array(event, "rooms").size() + 1), "type", "SESSION",
                        "title", string(session, "name"), "itemId", call.param("itemId"), "members", new JsonArray(),
                        "created", EventStore.now());
                array(event, "rooms").add(room);
            }
            return answer(event, room, call.userId());
        });
        return new ChannelRoutes(pusher);
    }

    private static Object join(StubServer.Call call, boolean join) {
        JsonObject event = call.event();
        JsonObject room = room(event, call.param("roomId"), call.userId());
        if ("GROUP".equals(string(room, "type"))) {
            throw new ApiError(403, "Direct messages have fixed members");
        }
        JsonArray members = array(room, "members");
        JsonPrimitive me = new JsonPrimitive(call.userId());
        members.remove(me);
        if (join) {
            members.add(me);
        }
        return answer(event, room, call.userId());
    }

    private static Set<String> memberSet(JsonObject room) {
        Set<String> members = new HashSet<>();
        for (JsonElement member : array(room, "members")) {
            members.add(member.getAsString());
        }
        return members;
    }

    /** Anyone sees the TOPIC and SESSION rooms; a GROUP room only its members. */
    private static boolean canSee(JsonObject room, String userId) {
        return !"GROUP".equals(string(room, "type")) || memberSet(room).contains(userId);
    }

    private static JsonObject room(JsonObject event, String roomId, String userId) {
        JsonObject room = find(array(event, "rooms"), "id", roomId);
        if (room == null || !canSee(room, userId)) {
            throw new ApiError(404, "No room " + roomId);
        }
        return room;
    }

    /** The room with its count of messages and members and whether the user is a member. */
    private static JsonObject answer(JsonObject event, JsonObject room, String userId) {
        JsonObject answer = EventStore.copy(room);
        answer.addProperty("count", filter(array(event, "roomMessages"), "roomId", string(room, "id")).size());
        answer.addProperty("memberCount", array(room, "members").size());
        answer.addProperty("isMember", memberSet(room).contains(userId));
        return answer;
    }

    /** The web socket: signed like a v2 url (userId, token, applicationId), one room subscription a socket. */
    private static class Pusher extends WebSocketServer {

        private final EventStore mStore;
        private final Map<WebSocket, String[]> mSubscriptions = new HashMap<>();
        private final CountDownLatch mStarted = new CountDownLatch(1);

        Pusher(EventStore store) throws InterruptedException {
            super(new InetSocketAddress("127.0.0.1", 0));
            mStore = store;
            setDaemon(true);
            setReuseAddr(true);
            start();
            mStarted.await();
        }

        @Override
        public void onStart() {
            mStarted.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            Map<String, String> query = new HashMap<>();
            String raw = URI.create(handshake.getResourceDescriptor()).getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, Math.max(eq, 0)), pair.substring(eq + 1));
            }
            synchronized (mStore) {
                JsonObject user = mStore.userForToken(query.get("token"));
                if (user == null || !string(user, "id").equals(query.get("userId"))
                        || !mStore.isMember(user, query.get("applicationId"))) {
                    socket.close(4001, "Not logged in");
                    return;
                }
                mSubscriptions.put(socket, new String[] {string(user, "id"), query.get("applicationId"), null});
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject request = new JsonParser().parse(text).getAsJsonObject();
            synchronized (mStore) {
                String[] subscription = mSubscriptions.get(socket);
                if (subscription != null && "CHAT".equals(string(request, "mType"))) {
                    JsonObject room = find(array(mStore.event(subscription[1]), "rooms"), "id", string(request, "args"));
                    subscription[2] = room != null && canSee(room, subscription[0]) ? string(room, "id") : null;
                }
            }
        }

        void push(String appId, String roomId, JsonObject message) {
            String update = obj("message", message).toString();
            for (Map.Entry<WebSocket, String[]> subscription : mSubscriptions.entrySet()) {
                if (appId.equals(subscription.getValue()[1]) && roomId.equals(subscription.getValue()[2])) {
                    subscription.getKey().send(update);
                }
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            synchronized (mStore) {
                mSubscriptions.remove(socket);
            }
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            if (socket == null) {
                mStarted.countDown();
            }
        }
    }
}
