/*
 * Represents one download inside WinkRuntime. It wraps a DownloadInfo and carries the state,
 * priority, queue order and cancel flag the runtime works with, plus a WinkStat for timing and
 * speed. The mark methods move the stat through start, stop and completion, then copy its figures
 * into the DownloadInfo's Tracer when there is one. addDownloaded and isProgressDue together limit
 * progress reports to one per 2048 bytes downloaded. Queue order, then start time, decides which
 * waiting request the runtime starts first.
 */
package com.briteria.wink.request;

import android.content.Context;

import com.briteria.wink.DownloadMode;
import com.mp3.freedownload.musicdownloader.util.Comparators;

public class WinkRequest {

    /**
     * compareByPriority does not read priority; these levels only set and return the priority
     * field.
     */
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_NORMAL = 50;
    public static final int PRIORITY_HIGH = 100;

    /**
     * 2 * 1024 = 2048 bytes must arrive between progress reports.
     */
    private static final int PROGRESS_THRESHOLD = 2 * 1024;

    private final Context context;
    private final DownloadInfo downloadInfo;

    private boolean resumed;
    private Downloader downloader;
    private int queueOrder = 0;

    private DownloadState state;
    private int priority;
    private int progress;
    /**
     * -1 means no baseline yet; the first addDownloaded sets it.
     */
    private long lastDownloadedSize = -1;
    private boolean cancelled = false;
    public final WinkStat stat;

    public WinkRequest(Context context, DownloadInfo info) {
        this.context = context;
        this.downloadInfo = info;
        this.stat = new WinkStat();
        // Progress and state are restored from the stored info, so a rebuilt request resumes where
        // the record left off.
        this.progress = info.getDownloadProgress();
        this.state = toDownloadState(info);
    }

    /**
     * Stored states 1 to 3 all come back as paused, so a rebuilt request never starts out running;
     * 4 is stopped, 5 completed, and any unknown value is treated as deleted.
     */
    private static DownloadState toDownloadState(DownloadInfo downloadInfo) {
        switch (downloadInfo.getDownloadState()) {
            case 0:
                return DownloadState.intialized;

            case 1:
            case 2:
            case 3:
                return DownloadState.paused;
            case 4:
                return DownloadState.stopped;
            case 5:
                return DownloadState.completed;

            default:
                return DownloadState.deleted;
        }
    }

    public boolean isModeAllowed() {
        // WinkRuntime treats true as a silent download, which competes for the extra slots instead
        // of the running ones.
        return DownloadMode.isEnabled(downloadInfo.getDownloadMode());
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public boolean getResumed() {
        return this.resumed;
    }

    public Context getContext() {
        return this.context;
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    public void releaseDownloader() {
        this.downloader = null;
    }

    public Downloader getDownloader() {
        return this.downloader;
    }

    public int getQueueOrder() {
        return queueOrder;
    }

    public void setQueueOrder(int order) {
        queueOrder = order;
    }

    /**
     * Synchronized together with cancel, so a cancel requested by the runtime, for example from
     * pause or remove, is seen by the thread reading the flag.
     */
    public synchronized boolean getCancelled() {
        return cancelled;
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public DownloadInfo getDownloadInfo() {
        return this.downloadInfo;
    }

    public WinkStat getStat() {
        return stat;
    }

    public void markStarted() {
        // Records the start time, and the size already downloaded as the stat's startSize.
        stat.start(downloadInfo.getDownloadedSizeInBytes());
        Tracer tracer = downloadInfo.getTracer();
        if (tracer != null) {
            // Counts every attempt, resumed or not, whenever a Tracer is present.
            tracer.tryTimes += 1;
        }
        // The tracer's start time is overwritten only for resumed requests.
        if (!resumed || tracer == null) {
            return;
        }
        tracer.setStartTime(stat.startTime);
    }

    public void markCompleted(int code) {
        // The stat is finished first, so the figures copied below are final.
        stat.finish(code);

        Tracer tracer = downloadInfo.getTracer();
        if (tracer == null) {
            return;
        }
        tracer.setEndTime(System.currentTimeMillis());
        // connectNetworkUsedTime receives stat.usedTime, the seconds from connection to end, while
        // usedTime receives totalUsedTime, the seconds since start.
        tracer.setConnectNetworkUsedTime(stat.usedTime);
        tracer.setUsedTime(stat.totalUsedTime);
        tracer.setMaxSpeed(stat.maxSpeed);
        tracer.setAvgSpeed(stat.avgSpeed);
        tracer.setCurrentSpeed(stat.currentSpeed);
    }

    public void markStopped() {
        // Takes one more speed sample without ending the stat, so a paused request still reports
        // up-to-date speeds.
        stat.updateSpeed();
        Tracer tracer = downloadInfo.getTracer();
        if (tracer == null) {
            return;
        }
        tracer.setAvgSpeed(stat.avgSpeed);
        tracer.setMaxSpeed(stat.maxSpeed);
        tracer.setCurrentSpeed(stat.currentSpeed);
    }

    void addDownloaded(int bytes) {
        WinkStat stat = this.stat;
        stat.addBytes(bytes);
        // The first call records the info's downloaded size as the baseline that isProgressDue
        // measures from.
        if (lastDownloadedSize == -1) {
            lastDownloadedSize = downloadInfo.getDownloadedSizeInBytes();
        }
    }

    public boolean isProgressDue() {
        // The gap since the last report is cast to int. For example, a baseline of 10000 and a
        // size of 12100 give 2100, which is at least 2048, so the baseline moves to 12100. If the
        // baseline is still -1, any size of 2047 or more is due.
        int delta = (int) (downloadInfo.getDownloadedSizeInBytes() - lastDownloadedSize);
        if (delta >= PROGRESS_THRESHOLD) {
            lastDownloadedSize = downloadInfo.getDownloadedSizeInBytes();
            return true;
        }
        return false;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Compares two requests by their queue order, then by their start time.
     *
     * @param o2 The object to compare an instance with.
     * @return A negative value if this item should go before the one given, a
     * positive value if after, zero if equal.
     */
    public int compareByPriority(WinkRequest o2) {
        // Queue orders grow with each enqueue, so the earlier enqueue wins. Equal orders fall back
        // to start time, which stays 0 until markStarted runs.
        int result = Comparators.compareIntWithLong(queueOrder, o2.queueOrder);
        if (result != 0) return result;
        return Comparators.compareLongs(stat.startTime, o2.stat.startTime);
    }
}
