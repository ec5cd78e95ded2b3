package com.zalvilor.android.adsdk.ads.mediator.util.thread;

import android.os.Handler;
import android.os.Looper;

import com.zalvilor.android.adsdk.ads.util.L;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's background pool, its delayed tasks, and posting to the main thread.
 */
public class ThreadHelper {
    private static final ScheduledExecutorService sPool = Executors.newScheduledThreadPool(3);

    public static void execute(Runnable runnable) {
        sPool.execute(runnable instanceof TryCatchRunnable ? runnable : new TryCatchRunnable(runnable));
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs the task after delayMillis on the pool; the returned task can be revoked. */
    public static TryCatchRunnable executeDelay(Runnable runnable, long delayMillis) {
        TryCatchRunnable task = runnable instanceof TryCatchRunnable
                ? (TryCatchRunnable) runnable : new TryCatchRunnable(runnable);
        task.future = sPool.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        return task;
    }

    public static void revokeTask(TryCatchRunnable task) {
        if (task != null && task.future != null) {
            task.future.cancel(false);
        }
    }

    /** Runs the wrapped task and logs what it throws, so one failing task can't stop the pool. */
    public static class TryCatchRunnable implements Runnable {
        private final Runnable mRunnable;
        private volatile Future<?> future;

        public TryCatchRunnable(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            try {
                mRunnable.run();
            } catch (Throwable e) {
                L.e(e);
            }
        }
    }
}
