package com.briteria.wink.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds requests by key in waiting, running, finished and paused maps, and runs downloads on an
 * executor.
 */
public class WinkRuntime {

    private final Context context;
    private final RuntimePolicy policy;

    private final Map<String, WinkRequest> waitingRequests;
    private final Map<String, WinkRequest> runningRequests;
    private final Map<String, WinkRequest> finishedRequests;
    private final Map<String, WinkRequest> pausedRequests;

    private final ExecutorService executor;

    private Handler handler = null;
    private boolean started = true;
    private int activeCount = 0;

    WinkRuntime(Context context, RuntimePolicy policy, ExecutorService executor, Looper looper) {
        // The application context is kept so no short-lived context is held.
        this.context = context.getApplicationContext();
        this.policy = policy;
        this.waitingRequests = new HashMap<String, WinkRequest>(10);
        // Sized for at least 3 running requests, whatever the policy says.
        this.runningRequests = new HashMap<String, WinkRequest>(Math.max(this.policy.getMaxRunningCount(), 3));
        this.finishedRequests = new HashMap<String, WinkRequest>(10);
        this.pausedRequests = new HashMap<String, WinkRequest>(10);
        if (executor == null) {
            // Used only when no executor is given: max running plus extra threads, e.g. 3 + 1
            // gives 4 threads named "download_task".
            this.executor = Executors.newFixedThreadPool(policy.getMaxRunningCount() + policy.getExtraThreadCount(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "download_task");
                }
            });
        } else {
            this.executor = executor;
        }
        // Callbacks are posted to the looper given by the caller.
        handler = new Handler(looper);
    }


}
