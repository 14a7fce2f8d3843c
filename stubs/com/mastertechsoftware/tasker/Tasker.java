// Stand-in for the mastertechsoftware Tasker library (not served by any registry): runs its tasks in order on one
// background thread.
package com.mastertechsoftware.tasker;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Tasker {

    private static final String TAG = "Tasker";
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final List<DefaultTask> mTasks = new ArrayList<>();

    public static Tasker create() {
        return new Tasker();
    }

    public Tasker addTask(DefaultTask task) {
        mTasks.add(task);
        return this;
    }

    public void run() {
        final List<DefaultTask> tasks = new ArrayList<>(mTasks);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (DefaultTask task : tasks) {
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "task failed", e);
                    }
                }
            }
        });
    }
}
