/*
 * Resolves a TrackBean into a Video with one downloadable MediaResource by running an SCTask on
 * the track's stream URL plus the client id. The callback fires with null for a null track. When
 * no URL comes back, it fires with a Video that has no resources.
 */
package com.mp3.freedownload.musicdownloader.soundcloud;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mp3.freedownload.musicdownloader.base.DownloadExtractor;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.util.DateUtils;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.mp3.freedownload.musicdownloader.wink.MimeTypes;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.mp3.freedownload.musicdownloader.wink.VideoQuality;
import com.mp3.freedownload.musicdownloader.wink.VideoSource;

/**
 * 获取下载地址
 */
public class SoundCloudDownload extends DownloadExtractor {

    @Override
    public void fetchDownloadUrl(final TrackBean track) {
        if (track == null) {
            if (callBack != null) {
                callBack.onSuccess(null);
            }
            return;
        }
        SCTask task = new SCTask();
        SCTask.IOnGetDownloadUrlListener listener = new SCTask.IOnGetDownloadUrlListener() {
            @Override
            public void onUrlReady(String resInfoUrl) {
                // The Video is created before the emptiness check, so a failed lookup still
                // reaches callBack as a bare Video of source sc.
                Video info = new Video(VideoSource.sc);
                if (!TextUtils.isEmpty(resInfoUrl)) {
                    info.vid = track.getId();
                    info.title = track.getTitle();
                    info.thumbnailUrl = track.getImage();
                    // Integer division truncates to whole seconds; for example, 215900 becomes
                    // 215.
                    info.durationSeconds = track.getDuration() / 1000;
                    info.duration = DateUtils.formatDuration(info.durationSeconds);
                    info.resInfoUrl = resInfoUrl;
                    info.watchLink = info.resInfoUrl;

                    MediaResource download = new MediaResource(info);
                    download.name = info.title;
                    download.url = info.resInfoUrl;
                    String ext = MimeTypeMap.getFileExtensionFromUrl(download.url);
                    // When the URL yields no extension, mp3 is assumed.
                    download.ext = TextUtils.isEmpty(ext) ? "mp3" : ext;
                    String mimeType = MimeTypes.getMimeType(download.ext);
                    if (TextUtils.isEmpty(mimeType)) {
                        // This falls back to Android's own extension table when MimeTypes has no
                        // entry, and the result may still be null.
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(download.ext);
                    }
                    download.setMimeType(mimeType);
                    download.quality = VideoQuality.auto;
                    info.addResource(download);
                }
                if (callBack != null) {
                    callBack.onSuccess(info);
                }
            }
        };
        task.setListener(listener);
        // The client id is appended with a question mark, so this relies on the stream URL
        // carrying no query string of its own.
        task.execute(track.getStreamURL()+ "?client_id=" + SoundCloudConfig.clientId);
    }
}
