/*
 * Process-wide registry of named background HandlerThreads, plus a handler for the main thread.
 * createLooper registers and starts a thread, but that thread's Handler exists only after
 * onLooperPrepared runs on it, so a post right after creation can return false. The post methods
 * look the thread up by name and post to its handler; postToLooperAndWait also blocks the caller
 * until the task has run. removeLooper and quitAllLoopers unregister, quit and join threads, and
 * quitAllLoopers refuses new creations while it works.
 */
package com.mp3.freedownload.musicdownloader.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.briteria.framework.log.NLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LooperCenter {

    private static final String TAG = "LooperCenter";

    /**
     * 任务胶囊
     */
    static class SyncRunnable implements Runnable {
        final Runnable task;
        volatile boolean done;

        public SyncRunnable(Runnable task) {
            this.task = task;
        }

        private void runAndNotify() {
            // The task runs while the monitor is held, so a waiter sees done only after the task
            // has returned.
            synchronized (this) {
                task.run();
                done = true;
                notifyAll();
            }
        }

        /**
         * 执行完之前阻塞
         */
        public void awaitDone() {
            synchronized (this) {
                while (true) {
                    if (!done) {
                        try {
                            wait(10);
                        } catch (Exception ignored) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }

        @Override
        public void run() {
            runAndNotify();
        }
    }


    /**
     * Builds its Handler on its own thread once the looper exists, then runs the optional prepared
     * task before the loop handles any posted message.
     */
    private static class XHandlerThread extends HandlerThread {
        /**
         * Null until onLooperPrepared has run; each post method returns false while it is still
         * null.
         */
        Handler handler;
        final Runnable preparedTask;

        public XHandlerThread(String name, Runnable preparedTask) {
            super(name);
            this.preparedTask = preparedTask;
        }

        @Override
        protected void onLooperPrepared() {
            NLog.info(TAG, "the looper(name = %s) prepared!", getName());
            handler = new Handler(getLooper());
            if (preparedTask != null) {
                preparedTask.run();
            }
        }
    }

    public static final String IO_LOOPER = "io";
    public static final String TIMER_LOOPER = "timer";

    /**
     * Cleared only while quitAllLoopers runs, so createLooper returns null instead of adding a
     * thread during teardown.
     */
    private volatile boolean allowCreate = true;
    /**
     * Concurrent map because the post and lookup methods read it without the lock that
     * createLooper and removeLooper hold.
     */
    private Map<String, HandlerThread> loopers = new ConcurrentHashMap<>(10);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LooperCenter() {
    }

    /**
     * Holder class defers building the singleton until getInstance is first called; class
     * initialization makes that creation thread-safe.
     */
    private static class SingleHolder {
        private static LooperCenter instance = new LooperCenter();
    }

    public static LooperCenter getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Returns null when the name is unknown or its thread has ended; unlike getOrCreateLooper, it
     * never creates a thread.
     */
    public Looper getLooper2(String name) {
        Looper result = null;
        HandlerThread hThread = loopers.get(name);
        if (hThread != null && hThread.isAlive()) {
            result = hThread.getLooper();
        }
        return result;
    }

    /**
     * HandlerThread.getLooper waits until a new thread has prepared its looper; null comes back
     * when createLooper refuses during quitAllLoopers.
     */
    public Looper getOrCreateLooper(String name) {
        HandlerThread hThread = loopers.get(name);
        if (hThread == null) {
            hThread = createLooper(name, null);
        }
        return hThread == null ? null : hThread.getLooper();
    }

    public void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public void postToMainDelayed(Runnable task, long delay) {
        mainHandler.postDelayed(task, delay);
    }


    /**
     * Returns false when the name is unknown, the thread has died, or its handler is not built
     * yet; otherwise returns Handler.post's result. The cast holds because createLooper stores
     * only XHandlerThread instances.
     */
    public boolean postToLooper(String name, Runnable task) {
        HandlerThread hThread = loopers.get(name);
        if (hThread != null && hThread.isAlive()) {
            XHandlerThread xHThread = (XHandlerThread) hThread;
            if (xHThread.handler != null) {
                return xHThread.handler.post(task);
            }
        }
        return false;
    }

    public boolean postToLooperDelayed(String name, Runnable task, long delay) {
        HandlerThread hThread = loopers.get(name);
        if (hThread != null && hThread.isAlive()) {
            XHandlerThread xHThread = (XHandlerThread) hThread;
            if (xHThread.handler != null) {
                return xHThread.handler.postDelayed(task, delay);
            }
        }
        return false;
    }

    /**
     * 阻塞调用者线程 在非Looper线程(包括主线程)谨慎使用 -> 阻塞的只是调用的那一个线程，而不是Looper线程
     */
    public boolean postToLooperAndWait(String name, Runnable task) {
        HandlerThread hThread = loopers.get(name);
        if (hThread != null && hThread.isAlive()) {
            XHandlerThread xHThread = (XHandlerThread) hThread;
            if (xHThread.handler != null) {
                SyncRunnable sRunnable = new SyncRunnable(task);
                xHThread.handler.post(sRunnable);
                sRunnable.awaitDone();

                return true;
            }
        }
        return false;
    }

    /**
     * 创建单线程Looper
     *
     * @param preparedTask 任务会在线程运行前被首先执行，时机在Looper初始化后
     */
    public synchronized HandlerThread createLooper(String name, Runnable preparedTask) {
        if (!allowCreate) {
            NLog.error(TAG, "not allow create looper");
            return null;
        }
        HandlerThread hThread = loopers.get(name);
        if (hThread != null) {
            NLog.error(TAG, "the looper(name = %s) exists", name);
            return hThread;
        }
        hThread = new XHandlerThread(name, preparedTask);
        loopers.put(name, hThread);
        hThread.start();
        return hThread;
    }

    /**
     * 请先确定是否有未执行完的任务，此方法不会等任务执行完，而是马上执行（相当于移除任务队列）
     */
    public synchronized void removeLooper(String name) {
        HandlerThread hThread = loopers.get(name);
        if (hThread == null) {
            NLog.error(TAG, "the looper(name = %s) not exists", name);
            return;
        }
        loopers.remove(name);
        hThread.quit();

        try {
            hThread.interrupt();
            hThread.join();
        } catch (InterruptedException ignored) {
        }
    }

    public void quitAllLoopers() {
        if (loopers.isEmpty()) {
            return;
        }
        allowCreate = false;
        // remove all loopers
        for (String k : new ArrayList<>(loopers.keySet())) {
            removeLooper(k);
        }
        allowCreate = true;
    }
}
