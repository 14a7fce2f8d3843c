/*
 * Reports a network request's progress to an optional ResultReceiver as status codes. RUNNING is
 * sent on construction. ERROR is sent on no network, on a server failure, or when caching fails.
 * FINISHED is sent when the subclass's caching calls onCacheComplete. A successful response is
 * handed to cacheResult, and completion is reported only through the CacheCompleteCallback
 * methods. Every send is skipped when the receiver is null.
 */
package me.welretor.cache.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Event data network response handler callback that notifies a receiver about request status.
 *
 * @param <T> deserialized JSON object
 */
public abstract class EventDataNetworkRequestCallBack<T> extends NetworkRequestCallBack<T> implements CacheManager.CacheCompleteCallback {
    public final static int STATUS_RUNNING = 1;
    public final static int STATUS_ERROR = 2;
    public final static int STATUS_FINISHED = 3;
    public static final int ACTIVITY_FEED_HAS_MORE_ITEMS = 4;
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String PAGE_END = "PAGE_END";
    public static final String EMPTY_LIST = "EMPTY_LIST";

    private static final String TAG = LogUtils.getTag(EventDataNetworkRequestCallBack.class);

    ResultReceiver mReceiver;

    public EventDataNetworkRequestCallBack(ResultReceiver receiver) {
        mReceiver = receiver;
        if (mReceiver != null) {
            // RUNNING is sent as soon as the callback is built, before any result arrives.
            mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }
    }

    @Override
    protected void handleResponse(ApiResponse<T> response) {
        try {
            T value = response.getValue();
            // An empty list sends FINISHED with EMPTY_LIST set, but caching still runs afterwards,
            // so the receiver can then get a second FINISHED from onCacheComplete.
            if (value != null && value instanceof List && ((List) value).isEmpty() && mReceiver != null) {
                Bundle result = new Bundle();
                result.putBoolean(EMPTY_LIST, true);
                mReceiver.send(STATUS_FINISHED, result);
            }
            cacheResult(response);
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
            handleServerError(new ResponseException(e.getMessage()));
        }
    }

    @Override
    protected void handleNoNetwork(ResponseException exception) {
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, exception.toString());
        // No-network errors carry the fixed code 1000 and the exception's toString() text, while
        // server errors carry the exception's own code and message.
        bundle.putInt(ERROR_CODE, 1000);
        if (mReceiver != null) {
            mReceiver.send(STATUS_ERROR, bundle);
        }
    }

    @Override
    protected void handleServerError(ResponseException exception) {
        DDLog.e(DDLog.DEFAULT_TAG, exception.getMessage(), exception);
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, exception.getMessage());
        bundle.putInt(ERROR_CODE, exception.getErrorCode());
        if (mReceiver != null) {
            mReceiver.send(STATUS_ERROR, bundle);
        }
    }

    @Override
    public void onCacheComplete() {
        handleRequestComplete();
    }

    @Override
    public void onCacheError(Exception exception) {
        // Cache failures reach the receiver through the same ERROR path as server failures, built
        // from the exception message only.
        handleServerError(new ResponseException(exception.getMessage()));
    }

    /**
     * Caches the result of the event response.
     */
    protected abstract void cacheResult(ApiResponse<T> response);

    private void handleRequestComplete() {
        if (mReceiver != null) {
            mReceiver.send(STATUS_FINISHED, Bundle.EMPTY);
        }
    }
}
