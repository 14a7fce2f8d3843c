package me.welretor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WelreTor event platform server (API v2) and its Identity Service, on 127.0.0.1 only.
 * It serves the routes that the app's service classes call, computed from the event data file loaded at start
 * and from what the app posts (kept in memory by {@link EventStore}).
 * Usage: {@code StubServer [port] [event data file]}; port 0 (the default) takes a free one.
 */
public class StubServer {

    public static final String DEFAULT_DATA_FILE = "stubs/server/welretor-event.json";

    /**
     * A route's work: returns the value of the answer (a {@link JsonElement} or a plain object, null for none),
     * an {@link Answer} with a confirmation or supplement, or raw bytes (an image, a zip).
     */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer's envelope: {"success": true, "value", "confirmation", "supplement"}. */
    public static class Answer {
        final Object mValue;
        final Object mConfirmation;
        final Object mSupplement;

        public Answer(Object value, Object confirmation, Object supplement) {
            mValue = value;
            mConfirmation = confirmation;
            mSupplement = supplement;
        }
    }

    private static class Route {
        final String mMethod;
        final Pattern mPattern;
        final List<String> mNames = new ArrayList<>();
        final Handler mHandler;

        Route(String method, String path, Handler handler) {
            mMethod = method;
            mHandler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                mNames.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            mPattern = Pattern.compile(regex.toString() + "/?");
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final EventStore mStore;
    private final List<Route> mRoutes = new ArrayList<>();
    private final ChannelRoutes mChannels;

    public StubServer(int port, EventStore store) throws IOException {
        mStore = store;
        AdminRoutes.register(this, store);
        UserRoutes.register(this, store);
        ItemRoutes.register(this, store);
        ExhibitorRoutes.register(this, store);
        FeedRoutes.register(this, store);
        IdentityRoutes.register(this, store);
        TileRoutes.register(this, store);
        mChannels = ChannelRoutes.register(this, store);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.start();
    }

    /** Starts the server on the given port (0: a free one) with the given event data file; returns the bound port. */
    public static int start(int port, String dataFile) throws IOException {
        return new StubServer(port, new EventStore(dataFile)).getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        System.out.println("WelreTor event server stand-in on http://127.0.0.1:" + port + "/");
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mChannels.stop();
    }

    public void on(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, path, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Object result = dispatch(exchange);
            if (result instanceof byte[]) {
                type = "application/octet-stream";
                bytes = (byte[]) result;
            } else {
                Answer answer = result instanceof Answer ? (Answer) result : new Answer(result, null, null);
                JsonObject body = new JsonObject();
                body.addProperty("success", true);
                body.add("value", GSON.toJsonTree(answer.mValue));
                if (answer.mConfirmation != null) {
                    body.add("confirmation", GSON.toJsonTree(answer.mConfirmation));
                }
                if (answer.mSupplement != null) {
                    body.add("supplement", GSON.toJsonTree(answer.mSupplement));
                }
                bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.mStatus;
            bytes = errorBody(e.mCode, e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            bytes = errorBody(500, String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String errorBody(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("errorCode", code);
        body.addProperty("message", message);
        return body.toString();
    }

    private Object dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        boolean pathFound = false;
        for (Route route : mRoutes) {
            Matcher m = route.mPattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathFound = true;
            if (!route.mMethod.equals(exchange.getRequestMethod())) {
                continue;
            }
            Call call = new Call(exchange, mStore);
            for (int i = 0; i < route.mNames.size(); i++) {
                call.mParams.put(route.mNames.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            synchronized (mStore) {
                return route.mHandler.handle(call);
            }
        }
        throw new ApiError(pathFound ? 405 : 404, "No route " + exchange.getRequestMethod() + " " + path);
    }

    /** One request: its path, query and form parameters, its body, the signed-in user. */
    public static class Call {
        final HttpExchange mExchange;
        final EventStore mStore;
        final Map<String, String> mParams = new HashMap<>();
        final byte[] mBytes;
        final String mBody;

        Call(HttpExchange exchange, EventStore store) throws IOException {
            mExchange = exchange;
            mStore = store;
            mBytes = read(exchange.getRequestBody());
            mBody = new String(mBytes, StandardCharsets.UTF_8);
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(mBody);
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                mParams.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private static byte[] read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        public String param(String name) {
            return mParams.get(name);
        }

        public String header(String name) {
            return mExchange.getRequestHeaders().getFirst(name);
        }

        public byte[] bytes() {
            return mBytes;
        }

        /** The credentials sent: HTTP Basic userId:token, a Bearer token, or the userId and token parameters. */
        private String[] credentials() {
            String auth = header("Authorization");
            if (auth != null && auth.startsWith("Basic ")) {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                return colon < 0 ? new String[] {pair, null} : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
            } else if (auth != null && auth.startsWith("Bearer ")) {
                return new String[] {null, auth.substring(7).trim()};
            }
            return new String[] {param("userId"), param("token")};
        }

        public String token() {
            return credentials()[1];
        }

        /** The signed-in user; 401 without valid credentials. */
        public JsonObject user() {
            String[] credentials = credentials();
            JsonObject user = mStore.userForToken(credentials[1]);
            if (user == null || (credentials[0] != null && !credentials[0].equals(EventStore.string(user, "id")))) {
                throw new ApiError(401, "Not logged in");
            }
            return user;
        }

        public String userId() {
            return EventStore.string(user(), "id");
        }

        /** The current event (header X-Application-Id), which the signed-in user must belong to. */
        public JsonObject event() {
            String appId = header("X-Application-Id");
            if (appId == null) {
                appId = param("applicationId");
            }
            if (appId == null) {
                throw new ApiError(400, "No event picked (X-Application-Id)");
            }
            JsonObject event = mStore.event(appId);
            if (!mStore.isMember(user(), appId)) {
                throw new ApiError(403, "Not an attendee of " + appId);
            }
            return event;
        }

        /** The root of this server as the app reached it, e.g. http://127.0.0.1:8480/ */
        public String root() {
            return "http://" + header("Host") + "/";
        }

        public JsonElement json() {
            if (mBody.trim().isEmpty()) {
                throw new ApiError(400, "A JSON body is needed");
            }
            return new JsonParser().parse(mBody);
        }

        public JsonObject jsonObject() {
            JsonElement json = json();
            if (!json.isJsonObject()) {
                throw new ApiError(400, "A JSON object is needed");
            }
            return json.getAsJsonObject();
        }
    }
}
