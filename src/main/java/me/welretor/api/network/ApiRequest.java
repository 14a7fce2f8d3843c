/*
 * Performs one Volley request to the event server and turns its JSON envelope into an ApiResponse.
 * The constructor fixes headers, body bytes, content type, and the value and supplement types.
 * parseNetworkResponse runs on Volley's worker thread and parses the envelope with GSON; on a
 * refusal it only records a ResponseException in mRefusal. deliverResponse then checks that field
 * to choose between handleServerError and onResponse. BaseService.query also uses the shared GSON
 * to format Date parameters.
 */
package me.welretor.api.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Confirmation;

/**
 * A request to the event server whose answer is the JSON envelope
 * {"success": true, "value": V, "confirmation": ..., "supplement": S}, read into an ApiResponse. An envelope with
 * "success": false (a refusal, with its errorCode and message) goes to the callback's handleServerError.
 */
public class ApiRequest<T> extends Request<ApiResponse<T>> {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Gson of the api: dates are ISO 8601 UTC strings. */
    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();

    private final Map<String, String> mHeaders;
    private final byte[] mBody;
    private final String mContentType;
    private final Type mValueType;
    private final Type mSupplementType;
    private final NetworkRequestCallBack<T> mCallback;
    /**
     * Written by parseNetworkResponse and read by deliverResponse on another thread; volatile
     * makes the write visible there.
     */
    private volatile ResponseException mRefusal;

    public ApiRequest(int method, String url, Map<String, String> headers, byte[] body, String contentType,
                      Type valueType, Type supplementType, NetworkRequestCallBack<T> callback) {
        // The callback doubles as Volley's error listener, so network and parse errors reach it
        // through that route rather than through deliverResponse.
        super(method, url, callback);
        mHeaders = headers;
        mBody = body;
        mContentType = contentType;
        mValueType = valueType;
        mSupplementType = supplementType;
        mCallback = callback;
        // Caching is off, so every request goes to the network and no stored envelope is replayed.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public byte[] getBody() {
        return mBody;
    }

    @Override
    public String getBodyContentType() {
        return mContentType;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<ApiResponse<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            // An answer that is not a JSON object, such as a bare array or invalid text, throws a
            // RuntimeException that becomes a ParseError below.
            JsonObject envelope = new JsonParser().parse(new String(response.data, UTF8)).getAsJsonObject();
            ApiResponse<T> apiResponse = new ApiResponse<>();
            // A missing success field counts as success, so {"value": 3} is accepted; only an
            // explicit false is a refusal.
            apiResponse.setSuccess(!envelope.has("success") || envelope.get("success").getAsBoolean());
            if (!apiResponse.isSuccess()) {
                // The refusal is built from the raw response, which keeps its body. Returning
                // success routes delivery through deliverResponse, where mRefusal picks
                // handleServerError, instead of through the error listener.
                mRefusal = ResponseException.fromVolleyError(new VolleyError(response));
                return Response.success(apiResponse, null);
            }
            // With Void.class as value type the value is not read and stays null.
            if (mValueType != Void.class) {
                apiResponse.setValue((T) GSON.fromJson(envelope.get("value"), mValueType));
            }
            // Read for every successful envelope; when the confirmation is absent, Gson returns
            // null.
            apiResponse.setConfirmation(GSON.fromJson(envelope.get("confirmation"), Confirmation.class));
            // The supplement is read only when a supplement type was given; BaseService.send
            // always passes null here.
            if (mSupplementType != null) {
                apiResponse.setSupplement(GSON.fromJson(envelope.get("supplement"), mSupplementType));
            }
            return Response.success(apiResponse, null);
        } catch (RuntimeException e) {
            // Any runtime failure while reading, such as a value of the wrong shape, goes to the
            // error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ApiResponse<T> response) {
        // mRefusal is checked first, so a refused envelope goes to handleServerError even though
        // Volley treated it as a success. With a null callback the answer is dropped.
        if (mCallback != null && mRefusal != null) {
            mCallback.handleServerError(mRefusal);
        } else if (mCallback != null) {
            mCallback.onResponse(response);
        }
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * A new SimpleDateFormat is made per call because SimpleDateFormat is not thread-safe, and
         * requests parse on several threads.
         */
        private static SimpleDateFormat format(String pattern) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            // Writes whole seconds in UTC and drops milliseconds, so a time of 12:30:05.250 UTC is
            // written with 12:30:05Z.
            return new JsonPrimitive(format("yyyy-MM-dd'T'HH:mm:ss'Z'").format(date));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            // A JSON number is taken as milliseconds since the epoch.
            if (primitive.isNumber()) {
                return new Date(primitive.getAsLong());
            }
            String text = primitive.getAsString();
            try {
                // A dot signals fractional seconds and selects the .SSS pattern, e.g. for
                // "12:30:05.250Z"; otherwise the whole-second pattern is used. Both patterns
                // require a literal Z and read the time as UTC.
                return format(text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'").parse(text);
            } catch (ParseException e) {
                // JsonParseException is unchecked, so it escapes Gson's fromJson and
                // parseNetworkResponse turns it into a ParseError.
                throw new JsonParseException(text, e);
            }
        }
    }
}
