package me.welretor.ui;

import android.os.Bundle;

/**
 * Reports the status of a data sync (DataDumpFetcher, UserDumpFetcher) to its caller.
 */
public class SyncStatusUpdaterFragment {

    public abstract static class OnFinishedCallback {

        public abstract void onRunning();

        public abstract void onSuccess(Bundle resultData);

        public abstract void onError(Bundle resultData);
    }
}
