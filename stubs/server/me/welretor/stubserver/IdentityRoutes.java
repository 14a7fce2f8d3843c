package me.welretor.stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static me.welretor.stubserver.EventStore.obj;
import static me.welretor.stubserver.EventStore.string;

/**
 * The Identity Service's routes: tokens for a password, or for a code that a magic link e-mail carries,
 * log out and password reset.
 */
class IdentityRoutes {

    static final String IDENTITY = "/identity/";
    private static final int EXPIRES_IN = 3600;

    static void register(StubServer server, final EventStore store) {
        final Map<String, String> codes = new HashMap<>();
        server.on("POST", IDENTITY + "token", call -> {
            JsonObject body = call.jsonObject();
            String grantType = string(body, "grant_type");
            String token;
            if ("password".equals(grantType)) {
                token = store.logIn(string(body, "username"), string(body, "password"));
            } else if ("authorization_code".equals(grantType) || "magic_link".equals(grantType)) {
                String userId = codes.remove(string(body, "code"));
                if (userId == null) {
                    throw new ApiError(401, "Unknown or used code");
                }
                token = store.newToken(userId);
            } else {
                throw new ApiError(400, "Unsupported grant_type " + grantType);
            }
            return obj("access_token", token, "refresh_token", UUID.randomUUID().toString(),
                    "token_type", "Bearer", "expires_in", EXPIRES_IN);
        });
        server.on("POST", IDENTITY + "magiclink", call -> {
            JsonObject user = store.userByEmail(string(call.jsonObject(), "email"));
            if (user == null) {
                throw new ApiError(404, "No account for this e-mail");
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, string(user, "id"));
            EventStore.array(user, "magicLinks").add(obj("code", code, "sent", EventStore.now()));
            return "A log-in link was sent to " + string(user, "emailAddress");
        });
        server.on("POST", IDENTITY + "logout", call -> {
            call.user();
            store.logOut(call.token());
            return "Logged out";
        });
        server.on("POST", IDENTITY + "password/reset", call -> {
            JsonObject user = store.userByEmail(string(call.jsonObject(), "username"));
            if (user == null) {
                return obj("code", "UserNotFound", "success", false);
            }
            EventStore.array(user, "passwordResets").add(EventStore.now());
            return obj("code", "ResetEmailSent", "success", true);
        });
    }
}
