/*
 * Schedules WinkRequests onto a thread pool and keeps each one, by its download key, in one of
 * four maps: waiting, running, paused or finished. enqueue puts a request in waiting and calls
 * schedule. schedule moves the earliest-queued request that has a free slot into running and hands
 * a new Downloader to the executor. When the downloader ends it calls onFinished, which files the
 * request as finished or paused and schedules again. State changes go through changeState, which
 * writes the state code into the DownloadInfo and tells the listener. The four maps are changed
 * only under the runtime's monitor.
 */
package com.briteria.wink.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briteria.wink.loader.GenericLoaderFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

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
        // The application context is kept instead of the one passed in.
        this.context = context.getApplicationContext();
        this.policy = policy;
        this.waitingRequests = new HashMap<String, WinkRequest>(10);
        // Capacity is at least 3, however small the running limit is.
        this.runningRequests = new HashMap<String, WinkRequest>(Math.max(this.policy.getMaxRunningCount(), 3));
        this.finishedRequests = new HashMap<String, WinkRequest>(10);
        this.pausedRequests = new HashMap<String, WinkRequest>(10);
        if (executor == null) {
            // Pool size is the running limit plus the extra count, so every visible and every
            // silent slot has a thread available.
            this.executor = Executors.newFixedThreadPool(policy.getMaxRunningCount() + policy.getExtraThreadCount(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "download_task");
                }
            });
        } else {
            this.executor = executor;
        }
        // The handler is bound to the given looper and is only handed out through getHandler.
        handler = new Handler(looper);
    }

    /**
     * Told of every state change and progress step of the requests, on the thread making them.
     */
    public interface Listener {
        void onRequestStateChanged(WinkRequest request, DownloadState state);

        void onRequestProgress(WinkRequest request);
    }

    private Listener listener;
    private GenericLoaderFactory loaders;
    private boolean resumeEnabled;
    private String userAgent;
    /**
     * Grows by one with each enqueue, so waiting requests start in arrival order.
     */
    private int queueSequence = 0;

    /**
     * The downloads send userAgent as their User-Agent header; with null they send none.
     */
    public static WinkRuntime create(Context context, RuntimePolicy policy, Looper looper,
                                     GenericLoaderFactory loaders, boolean resumeEnabled, String userAgent,
                                     Listener listener) {
        WinkRuntime runtime = new WinkRuntime(context, policy, null, looper);
        runtime.loaders = loaders;
        runtime.resumeEnabled = resumeEnabled;
        runtime.userAgent = userAgent;
        runtime.listener = listener;
        return runtime;
    }

    public Handler getHandler() {
        return handler;
    }

    GenericLoaderFactory getLoaders() {
        return loaders;
    }

    boolean isResumeEnabled() {
        return resumeEnabled;
    }

    String getUserAgent() {
        return userAgent;
    }

    /**
     * Queues the request (it waits for a free slot) unless one for the same key is queued or running.
     */
    public synchronized boolean enqueue(WinkRequest request) {
        // A key already waiting or running is refused rather than replaced.
        String key = request.getDownloadInfo().getKey();
        if (isQueued(key)) {
            return false;
        }
        // Removing the key from paused and finished keeps each key in at most one map.
        pausedRequests.remove(key);
        finishedRequests.remove(key);
        request.setQueueOrder(queueSequence++);
        waitingRequests.put(key, request);
        // The waiting state is reported before schedule runs, so listeners see waiting before
        // anything the downloader reports.
        changeState(request, DownloadState.waiting);
        schedule();
        return true;
    }

    public synchronized boolean isQueued(String key) {
        return waitingRequests.containsKey(key) || runningRequests.containsKey(key);
    }

    /**
     * A waiting request is paused at once; a running one is cancelled and its downloader reports the
     * pause when it stops.
     */
    public synchronized boolean pause(String key) {
        // Keys that are only paused or finished fall through both checks and give false.
        WinkRequest request = waitingRequests.remove(key);
        if (request != null) {
            request.markStopped();
            pausedRequests.put(key, request);
            changeState(request, DownloadState.paused);
            return true;
        }
        request = runningRequests.get(key);
        if (request != null) {
            // The request stays in running until its downloader calls onFinished, which then moves
            // it to paused.
            request.cancel();
            return true;
        }
        return false;
    }

    /**
     * Forgets the request of this key, cancelling it when it runs.
     */
    public synchronized WinkRequest remove(String key) {
        // The maps are searched in order, and the first match wins. A running request taken out
        // here is no longer matched by onFinished, so it is not filed again.
        WinkRequest request = waitingRequests.remove(key);
        if (request == null) request = runningRequests.remove(key);
        if (request == null) request = pausedRequests.remove(key);
        if (request == null) request = finishedRequests.remove(key);
        if (request != null) {
            request.cancel();
        }
        // Removing a running request frees its slot at once, so schedule may start another request
        // before the cancelled downloader has stopped.
        schedule();
        return request;
    }

    /**
     * Starts waiting requests in queue order while slots are free: visible downloads share the
     * running slots, silent ones (DownloadMode enabled) the extra ones.
     */
    private void schedule() {
        if (!started) {
            return;
        }
        while (true) {
            WinkRequest next = null;
            // Picks the lowest compareByPriority among the waiting requests whose kind has a free
            // slot. For example, with two running slots, one extra slot and nothing running,
            // visible A(0), visible B(1) and silent S(2) start in three passes, and the fourth
            // pass finds nothing and returns.
            for (WinkRequest request : waitingRequests.values()) {
                if (hasSlot(request.isModeAllowed()) && (next == null || request.compareByPriority(next) < 0)) {
                    next = request;
                }
            }
            if (next == null) {
                return;
            }
            String key = next.getDownloadInfo().getKey();
            waitingRequests.remove(key);
            runningRequests.put(key, next);
            // activeCount mirrors the size of the running map after each change.
            activeCount = runningRequests.size();
            // A new Downloader is made for each run and stored on the request before the executor
            // takes it.
            Downloader downloader = new Downloader(this, next);
            next.setDownloader(downloader);
            executor.execute(downloader);
        }
    }

    /**
     * Counts the running requests of the same kind only. For example, two silent running with an
     * extra count of 2 means no silent slot, even if visible slots are free.
     */
    private boolean hasSlot(boolean silent) {
        int count = 0;
        for (WinkRequest request : runningRequests.values()) {
            if (request.isModeAllowed() == silent) count++;
        }
        return count < (silent ? policy.getExtraThreadCount() : policy.getMaxRunningCount());
    }

    void changeState(WinkRequest request, DownloadState state) {
        // The state is set on the request and its stored code together, so the two always agree.
        // When called from enqueue or pause, the listener runs while the runtime's lock is held.
        request.setState(state);
        request.getDownloadInfo().setDownloadState(state.code());
        if (listener != null) {
            listener.onRequestStateChanged(request, state);
        }
    }

    void notifyProgress(WinkRequest request) {
        if (listener != null) {
            listener.onRequestProgress(request);
        }
    }

    /**
     * Called by the downloader when it stops, whatever the outcome.
     */
    void onFinished(WinkRequest request, DownloadState state) {
        synchronized (this) {
            String key = request.getDownloadInfo().getKey();
            request.releaseDownloader();
            // The identity check files only the request that is still running under this key; one
            // removed or replaced in the meantime is not put back.
            if (runningRequests.get(key) == request) {
                runningRequests.remove(key);
                // Every outcome other than completed, failures included, is filed as paused.
                if (state == DownloadState.completed) {
                    finishedRequests.put(key, request);
                } else {
                    pausedRequests.put(key, request);
                }
            }
            activeCount = runningRequests.size();
            schedule();
        }
    }
}
