package com.mp3.freedownload.musicdownloader.wink.support;

import com.briteria.wink.request.DownloadInfo;

/**
 * Posted through NotificationCenter by TubeWinkCallback: type 0 downloads added, 1 removed,
 * 2 engine started (no infos).
 */
public class WinkManageEvent {
    public static final int TYPE_ADDED = 0;
    public static final int TYPE_REMOVED = 1;
    public static final int TYPE_START = 2;

    public final int type;
    public final DownloadInfo[] infos;

    public WinkManageEvent(int type, DownloadInfo[] infos) {
        this.type = type;
        this.infos = infos;
    }
}
