/*
 * Forwards Wink download-engine callbacks to the NotificationCenter as events, so other components
 * can react without registering with Wink directly. Task additions, removals and engine start
 * become WinkManageEvent objects with type codes 0, 1 and 2; the start event carries no
 * DownloadInfo. Progress and state changes become WinkEvent instances built by its static
 * factories.
 */
package com.mp3.freedownload.musicdownloader.wink.support;

import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.wink.WinkCallback;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

/**
 * Download task callback
 */

public class TubeWinkCallback implements WinkCallback {
    private static final String TAG = "TubeWinkCallback";


    @Override
    public void onTasksAdded(DownloadInfo... downloadInfos) {
        NotificationCenter.getInstance().post((new WinkManageEvent(0, downloadInfos)));
    }

    @Override
    public void onTasksRemoved(DownloadInfo... downloadInfos) {
        NotificationCenter.getInstance().post((new WinkManageEvent(1, downloadInfos)));
    }

    @Override
    public void onStart() {
        NotificationCenter.getInstance().post((new WinkManageEvent(2, null)));
    }

    @Override
    public void onProgressChanged(DownloadInfo winkTask) {
        // Each progress callback is logged and then posted as a new event object; no events are
        // merged or throttled here.
        NLog.debug(TAG, "Wink onProgressChanged:  %d", winkTask.getDownloadProgress());
        NotificationCenter.getInstance().post(WinkEvent.progressChanged(winkTask));
    }

    @Override
    public void onStateChanged(DownloadInfo winkTask, DownloadState state) {
        NLog.debug(TAG, "Wink Download onStatusChanged:  %s", state.name());
        NotificationCenter.getInstance().post(WinkEvent.statusChanged(winkTask, state));
    }
}
