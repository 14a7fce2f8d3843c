package me.welretor.api.network;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;

/**
 * Receives the answer of an event server request (Volley delivers it on the main thread): the typed answer
 * goes to handleResponse, an error answered by the server to handleServerError, a server that cannot be
 * reached to handleNoNetwork.
 *
 * @param <T> type of the answer's value
 */
public abstract class NetworkRequestCallBack<T> implements Response.Listener<ApiResponse<T>>, Response.ErrorListener {

    private static final String TAG = "NetworkRequestCallBack";

    @Override
    public void onResponse(ApiResponse<T> response) {
        handleResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ResponseException exception = ResponseException.fromVolleyError(error);
        if (error.networkResponse == null && (error instanceof NetworkError || error instanceof TimeoutError)) {
            handleNoNetwork(exception);
        } else {
            handleServerError(exception);
        }
    }

    protected abstract void handleResponse(ApiResponse<T> response);

    protected void handleServerError(ResponseException exception) {
        DDLog.e(TAG, "Server error " + exception.getErrorCode() + ": " + exception.getMessage(), exception);
    }

    protected void handleNoNetwork(ResponseException exception) {
        DDLog.w(TAG, "No network: " + exception.getMessage());
    }
}
