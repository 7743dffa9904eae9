/*
 * Runs submitted tasks one at a time, in the order they arrive, on AsyncTask's shared thread pool.
 * Each task is wrapped so that, when it ends, it starts the next queued task. The queue and the
 * running task are guarded by the executor's lock.
 */
package com.lordavia.p7zipapp.ui;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class AsyncExecutors {

    /**************************单线程池*******************************************/
    public static final Executor serialExecutor = new SerialExecutor();

    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // In finally so the queue keeps draining even when a task throws.
                        scheduleNext();
                    }
                }
            });
            // active is null only while nothing runs, so only a task arriving at an idle executor
            // starts the chain.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
