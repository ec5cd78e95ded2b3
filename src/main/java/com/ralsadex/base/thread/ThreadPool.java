package com.ralsadex.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background executor for the push library's network work: one worker thread, so tasks run in
 * the order given (a message's receive log goes out before its show log). The thread ends after
 * thirty idle seconds and is made again for the next task.
 */
public class ThreadPool {

    private static final ExecutorService executor;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "push-pool");
                thread.setDaemon(true);
                return thread;
            }
        });
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
