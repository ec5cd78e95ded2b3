/*
 * Event posted on the NotificationCenter for a download's progress or state change. The type field
 * tells which kind it is, and info carries the task.
 */
package com.mp3.freedownload.musicdownloader.wink.support;

import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

public class WinkEvent {
    public static final int  TYPE_PROGRESS_CHANGED  = 2;

    public static final int  TYPE_STATUS_CHANGED = 1;
    public final DownloadInfo info;
    /**
     * Left null for progress events; statusChanged fills it in after construction, which is why it
     * is not final.
     */
    public DownloadState state;
    public final int type;

    WinkEvent(int type, DownloadInfo info) {
        this.type = type;
        this.info = info;
    }

    public static WinkEvent statusChanged(DownloadInfo winkTask, DownloadState state) {
        final WinkEvent winkEvent = new WinkEvent(TYPE_STATUS_CHANGED, winkTask);
        winkEvent.state = state;
        return winkEvent;
    }

    static WinkEvent progressChanged(DownloadInfo winkTask) {
        return new WinkEvent(TYPE_PROGRESS_CHANGED, winkTask);
    }

}
