/*
 * Listener handed the collection of DownloadInfo items when download speeds change.
 */
package com.briteria.wink;

import com.briteria.wink.request.DownloadInfo;

import java.util.Collection;

public interface SpeedWatcher {
    void onSpeedChanged(Collection<DownloadInfo> downloads);
}
