package me.welretor.api.impl.base;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.network.ApiRequest;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Base of the service classes: builds the requests to the v2 API of the event server.
 */
public abstract class BaseService {

    protected static final int GET = Request.Method.GET;
    protected static final int POST = Request.Method.POST;
    protected static final int PUT = Request.Method.PUT;
    protected static final int DELETE = Request.Method.DELETE;

    protected final ServiceProvider mProvider;

    protected BaseService(ServiceProvider provider) {
        mProvider = provider;
    }

    protected <T> void get(String path, Type valueType, NetworkRequestCallBack<T> callback) {
        send(GET, path, null, valueType, callback);
    }

    /**
     * Sends a request under the v2 root; body is sent as JSON unless null.
     */
    protected <T> void send(int method, String path, Object body, Type valueType, NetworkRequestCallBack<T> callback) {
        mProvider.send(method, mProvider.getServiceInfo().getApiV2Url() + path, body, valueType, null, callback);
    }

    protected static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a query string ("?a=1&b=2") from name/value pairs, leaving out null values.
     */
    protected static String query(Object... namesAndValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value == null) {
                continue;
            }
            String text = value instanceof Date ? ApiRequest.GSON.toJson(value).replace("\"", "") : String.valueOf(value);
            sb.append(sb.length() == 0 ? '?' : '&').append(namesAndValues[i]).append('=').append(enc(text));
        }
        return sb.toString();
    }

    /**
     * A JSON object body from name/value pairs.
     */
    protected static Map<String, Object> body(Object... namesAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }
}
