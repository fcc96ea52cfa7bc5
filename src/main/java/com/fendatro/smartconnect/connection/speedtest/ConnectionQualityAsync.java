package com.fendatro.smartconnect.connection.speedtest;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Base of the speed test's tasks (latency, download, upload). Tasks run in parallel on their own
 * pool, so the download tasks of one test all run at once.
 */
abstract class ConnectionQualityAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /** Starts the task on the pool; null when it cannot be started. */
    @SafeVarargs
    public final ConnectionQualityAsync<Params, Progress, Result> executeOnExecutor(Params... params) {
        try {
            executeOnExecutor(sExecutor, params);
            return this;
        } catch (RejectedExecutionException | IllegalStateException e) {
            return null;
        }
    }

    /** Frees what a cancelled task still holds; tasks that hold something override it. */
    public void doCleanUp() {
    }

    /**
     * Progress to show when one of the parallel tasks ends early: with tasksRunning tasks still
     * running (this one included), this task's share of the rest is added, so the last task
     * reports 100.
     */
    protected int getDeltaProgress(int tasksRunning, int percent) {
        if (tasksRunning <= 1)
            return 100;
        return percent + (100 - percent) / tasksRunning;
    }
}
