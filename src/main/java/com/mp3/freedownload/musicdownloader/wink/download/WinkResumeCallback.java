/*
 * Callback that receives a download task's DownloadInfo and an integer progress value while the
 * task resumes.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import com.briteria.wink.request.DownloadInfo;

/**
 * Download task resume callback
 */

public interface WinkResumeCallback {
    void onResumeProgress(DownloadInfo downloadInfo, int progress);
}
