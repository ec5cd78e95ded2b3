/*
 * Builds a playable Video from a search-result track without any network call. The track's fields
 * are copied onto a Video tagged with the xm source, one MediaResource points at the track's
 * stream URL, and the callback inherited from DownloadExtractor receives the Video before this
 * method returns.
 */
package com.mp3.freedownload.musicdownloader.xm;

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

public class XMDownload extends DownloadExtractor
{
	public XMDownload()
	{
	}

	@Override
	public void fetchDownloadUrl(TrackBean trackBean)
	{
		Video video = null;
		// A null track is still reported through onSuccess, with a null Video, so receivers have
		// to handle null instead of waiting for a failure call.
		if (trackBean == null) {
			if (callBack != null) {
				callBack.onSuccess(video);
			}
			return;
		}
		video = new Video(VideoSource.xm);
		video.vid = trackBean.getId();
		video.title = trackBean.getTitle();
		video.thumbnailUrl = trackBean.getImage();
		video.durationSeconds = trackBean.getDuration();
		video.duration = DateUtils.formatDuration(video.durationSeconds);
		// The stream URL is used three times: as resInfoUrl, as the watch link and as the
		// resource's download URL.
		video.resInfoUrl = trackBean.getStreamURL();
		video.watchLink = video.resInfoUrl;
		MediaResource mediaResource = new MediaResource(video);
		mediaResource.name = video.title;
		mediaResource.url = video.resInfoUrl;
		String ext = MimeTypeMap.getFileExtensionFromUrl(mediaResource.url);
		// When the URL has no recognizable extension, "mp3" is assumed; a URL ending in "/a.m4a"
		// keeps "m4a".
		mediaResource.ext = TextUtils.isEmpty(ext) ? "mp3" : ext;
		String mimeType = MimeTypes.getMimeType(mediaResource.ext);
		// The app's own MimeTypes table is tried first, and Android's MimeTypeMap is used only
		// when that gives nothing.
		mimeType = TextUtils.isEmpty(mimeType) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(mediaResource.ext) : mimeType;
		mediaResource.setMimeType(mimeType);
		mediaResource.quality = VideoQuality.auto;
		video.addResource(mediaResource);
		if (callBack != null) {
			callBack.onSuccess(video);
		}
	}
}
