package me.welretor.api.services;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

/**
 * An error answered by the event server, or a failed request. The server answers errors with an HTTP status
 * and a JSON body {"success": false, "errorCode": int, "message": String}; without an errorCode the HTTP
 * status is the error code.
 */
public class ResponseException extends Exception {

    private final int mErrorCode;

    public ResponseException(String message) {
        this(message, 0);
    }

    public ResponseException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Reads the error of a failed Volley request.
     */
    public static ResponseException fromVolleyError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            return new ResponseException(String.valueOf(error.getMessage()));
        }
        int errorCode = response.statusCode;
        String message = "HTTP " + response.statusCode;
        try {
            JsonElement body = new JsonParser().parse(new String(response.data, Charset.forName("UTF-8")));
            if (body.isJsonObject()) {
                JsonObject object = body.getAsJsonObject();
                if (object.has("errorCode") && !object.get("errorCode").isJsonNull()) {
                    errorCode = object.get("errorCode").getAsInt();
                }
                if (object.has("message") && !object.get("message").isJsonNull()) {
                    message = object.get("message").getAsString();
                }
            }
        } catch (RuntimeException e) {
            // not a JSON error body: keep the HTTP status
        }
        return new ResponseException(message, errorCode);
    }
}
