/*
 * Queues report events and uploads them in batches on one background HandlerThread. saveRepoEvent
 * posts an event as a message, and the handler thread stores it through RepoDataDao. A
 * self-rescheduling upload message reads stored rows 50 at a time, posts each batch with
 * OpenAPIClient and deletes the rows of each batch that was accepted. The first upload runs one
 * minute after the singleton is built, and later ones follow the "reportInterval" preference or
 * ten minutes. Because the context is held in a static field, getInstance must first be called
 * with a non-null context, or saved events are dropped.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.database.RepoDataDao;
import com.zalvilor.android.adsdk.ads.internal.OpenAPIClient;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import org.json.JSONObject;

/**
 * A single thread to deal with statistical data
 */
public class RepoHandler {
    private static final String THREAD_NAME = "RepoThread";
    private static final int SAVE_REPORT_EVENT = 0;
    private static final int EVENT_UPLOAD = 1;
    /**
     * 60,000 ms.
     */
    private static final long FIRST_DELAYED = 1 * 60 * 1000; // first upload: 1 minute
    /**
     * 600,000 ms, used when the stored interval is zero or negative.
     */
    private static final long CYCLE_DELAYED = 10 * 60 * 1000;  // Interval upload: 10 minute
    /**
     * Largest number of stored rows asked for in each getRepoJson call.
     */
    private static final int ONECE_NUM = 50;
    /**
     * Created eagerly when the class loads, so the thread starts before any context is known.
     */
    private static RepoHandler mInstance = new RepoHandler();
    /**
     * Set once from the first non-null context, and later contexts are ignored; keeping the
     * application context avoids holding on to an Activity.
     */
    private static Context mContext;
    private static boolean isStartAutoUpload = false;
    private Handler mHandler;
    private HandlerThread BIThread;

    /**
     * Any caller's context can be passed; on the first call it is reduced to the application
     * context, which is kept for the DAO, preference and client calls.
     */
    public static RepoHandler getInstance(Context context) {
        if (null == mContext && null != context) {
            mContext = context.getApplicationContext();
        }
        return mInstance;
    }

    public void saveRepoEvent(ReportEvent repoEvent) {
        if (null == repoEvent) {
            if (BuildConfig.DEBUG) {
                L.e(true, "repoAdEvent RepoHandler save null event");
            }
            return;
        }
        // Storing runs on the background thread, so callers never wait on the database.
        sendMessage(SAVE_REPORT_EVENT, repoEvent);
    }

    private RepoHandler() {

        startThread();
    }

    private void startThread() {
        BIThread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        BIThread.start();
        mHandler = new Handler(BIThread.getLooper(), new HandlerCallBack());
        // The first delayed upload is scheduled only while this flag is false.
        if (!isStartAutoUpload) {
            startCycleUpload();
        }
    }

    private void sendMessage(int eventID, Object object) {
        // Restarts the thread if it has stopped, because a Handler on a dead looper cannot deliver
        // messages.
        insureThreadAlive();
        Message message = mHandler.obtainMessage(eventID, object);
        mHandler.sendMessage(message);
    }

    private void insureThreadAlive() {
        if (null == BIThread || !BIThread.isAlive()) {
            startThread();
        }
    }

    private void startCycleUpload() {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoHandler startCycleUpload");
        }
        isStartAutoUpload = true;
        // The cycle begins here; each handled EVENT_UPLOAD then schedules the next one through
        // cycleUpload.
        mHandler.sendEmptyMessageDelayed(EVENT_UPLOAD, FIRST_DELAYED);
    }

    private void cycleUpload() {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoHandler cycleUpload");
        }
        insureThreadAlive();
        mHandler.sendEmptyMessageDelayed(EVENT_UPLOAD, getDelay());
    }

    private long getDelay() {
        // The preference is in seconds, so 300 gives 300,000 ms; a missing value (default 0) falls
        // back to CYCLE_DELAYED.
        long delay = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "reportInterval", 0) * 1000;
        if (delay <= 0) {
            delay = CYCLE_DELAYED;
        }

        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoHandler cycle delay:" + delay);
        }
        return delay;
    }

    private void saveEvent(ReportEvent repoEvent) {
        // Without a context the DAO cannot be reached, so the event is discarded.
        if (null == mContext || null == repoEvent) {
            return;
        }
        RepoDataDao.getInstance(mContext).save(mContext, repoEvent);
    }

    private void uploadAllEvent() {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoHandler uploadAllEvent");
        }
        // -1 is passed to the DAO to start paging from the beginning of the stored rows.
        long startId = -1;
        long lastId = -1;
        JSONObject repoObject = RepoDataDao.getInstance(mContext).getRepoJson(mContext, startId, ONECE_NUM);
        while (repoObject != null) {
            lastId = repoObject.optLong("lastId");
            // "lastId" is paging bookkeeping added by the DAO, and it is removed so that it is not
            // uploaded.
            repoObject.remove("lastId");
            if (sendLog(repoObject)) {
                // Rows are deleted only when the post succeeds; otherwise they stay stored and are
                // picked up again by the next cycle, which restarts from -1.
                RepoDataDao.getInstance(mContext).delete(startId, lastId);
            }
            // Paging moves on even after a failed post, so one pass never retries the same batch
            // and ends when getRepoJson returns null.
            startId = lastId;
            repoObject = RepoDataDao.getInstance(mContext).getRepoJson(mContext, lastId, ONECE_NUM);
        }
    }

    private boolean sendLog(JSONObject jsonObject) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoHandler sendLog");
        }
        // A blocking network call, which is acceptable here because it runs on the background
        // thread.
        return OpenAPIClient.getInstance(mContext).requestSynRepoPost(jsonObject);
    }

    private class HandlerCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Object obj = msg.obj;
            switch (msg.what) {
                case SAVE_REPORT_EVENT:
                    if (null != obj) {
                        saveEvent((ReportEvent) obj);
                    }
                    break;
                case EVENT_UPLOAD:
                    uploadAllEvent();
                    // Rescheduling after the upload finishes means each interval is measured from
                    // the end of a pass, and the delay is read again each time.
                    cycleUpload();
                    break;
            }
            // Returning true tells Handler that the message has been consumed.
            return true;
        }
    }
}
