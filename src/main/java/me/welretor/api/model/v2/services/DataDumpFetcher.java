/*
 * Starts a data dump sync through ServerApi and relays its progress to an OnFinishedCallback by
 * way of a ResultReceiver. createReceiver is package-visible and also used by UserDumpFetcher, so
 * both syncs report their status the same way.
 */
package me.welretor.api.model.v2.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import me.welretor.api.ServerApi;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Syncs the event's data dump into the local database and reports the sync status to a callback.
 */
public class DataDumpFetcher {

    public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        // With a null callback, createReceiver yields null, and that null is what is passed as the
        // receiver.
        ServerApi.getDataDump(createReceiver(callback));
    }

    /**
     * A receiver that turns the status codes of EventDataNetworkRequestCallBack into the callback's calls.
     */
    static ResultReceiver createReceiver(final SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        if (callback == null) {
            return null;
        }
        // The Handler on the main looper makes onReceiveResult run on the main thread whatever
        // thread sends the result, so the callback runs there too.
        return new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                    case EventDataNetworkRequestCallBack.STATUS_RUNNING:
                        callback.onRunning();
                        break;
                    case EventDataNetworkRequestCallBack.STATUS_ERROR:
                        callback.onError(resultData);
                        break;
                    case EventDataNetworkRequestCallBack.STATUS_FINISHED:
                        callback.onSuccess(resultData);
                        break;
                    // Result codes other than running, error and finished are ignored.
                    default:
                        break;
                }
            }
        };
    }
}
