package me.welretor.cache.service;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welretor.util.DDLog;

/**
 * Runs the caching of api responses into the local database, one task after the other on a worker thread,
 * and reports the end of each task to its callback on the main thread.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";

    public interface CacheCompleteCallback {
        void onCacheComplete();

        void onCacheError(Exception exception);
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void addTask(final Callable<?> task, final CacheCompleteCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    task.call();
                } catch (Exception e) {
                    DDLog.e(TAG, "Caching failed", e);
                    error = e;
                }
                final Exception result = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onCacheComplete();
                        } else {
                            callback.onCacheError(result);
                        }
                    }
                });
            }
        });
    }
}
