package me.welretor.api.model.v2.services;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Syncs the current user's dump (favorites, follows, ...) into the local database; unless forced, not more
 * often than every few minutes.
 */
public class UserDumpFetcher {

    private static final long MIN_SYNC_INTERVAL = 5 * 60 * 1000;

    public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback, boolean forceSync) {
        if (!forceSync && System.currentTimeMillis() - ApiTimer.getLastMark(ApiTimer.TimedApi.USER_DUMP) < MIN_SYNC_INTERVAL) {
            return;
        }
        ServerApi.getUserDump(StateManager.getUserId(WelreTorApplication.getInstance()),
                DataDumpFetcher.createReceiver(callback));
    }
}
