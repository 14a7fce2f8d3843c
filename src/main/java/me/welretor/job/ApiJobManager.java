package me.welretor.job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welretor.util.DDLog;

/**
 * Runs the jobs that talk to the event server, one after the other, off the main thread.
 */
public class ApiJobManager {

    private static final String TAG = "ApiJobManager";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public void addJobInBackground(final Runnable job) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (RuntimeException e) {
                    DDLog.e(TAG, "Job " + job.getClass().getSimpleName() + " failed", e);
                }
            }
        });
    }
}
