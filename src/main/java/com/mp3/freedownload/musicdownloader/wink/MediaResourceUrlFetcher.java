/*
 * Refreshes a resource's download URL by re-running the stream getter registered for the owner's
 * source on a copy of the owner video, then copying the URL of the matching resource. fetch
 * returns 0 on success or when no fetch is needed, -1 when no getter exists, and -3 when no
 * matching resource with a URL is found. Any other non-zero result of selectStream is passed
 * through unchanged.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.framework.log.NLog;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.loader.UrlFetcher;

/**
 * 执行fetch时利用{@link StreamLoaderFactory#createUriGetter(Context, VideoSource)}
 * 得到的{@link VideoStreamUriGetter}重新解析视频，解析成功则使用对应资源的url
 */
public class MediaResourceUrlFetcher implements UrlFetcher<MediaResource> {
  private static final String TAG = "MediaResourceUrlFetcher";
  final String resourceKey;
  final Context context;
  VideoStreamUriGetter uriGetter;

  public MediaResourceUrlFetcher(Context context, String resourceKey, VideoSource source) {
    this.context = context;
    this.resourceKey = resourceKey;
    try {
      // Creation errors are logged and leave uriGetter null. createUriGetter also returns null for
      // an unregistered source, and fetch reports either case as -1.
      uriGetter = StreamLoaderFactory.getInstance().createUriGetter(context, source);
    } catch (Exception e) {
      NLog.printStackTrace(e);
    }
  }

  @Override
  public int fetch(MediaResource resource, boolean forceFetch) throws Exception {
    // An existing URL is reused unless forceFetch is set.
    boolean needFetch = TextUtils.isEmpty(resource.getUrl()) ? true : forceFetch;
    int res = 0;
    if (needFetch) {
      if (this.uriGetter == null) {
        return -1;
      }
      // cloneSelf does not copy resources, so selectStream fills a fresh list on the copy.
      Video video = resource.getOwner().cloneSelf();//to avoid changing video.resources

      res = uriGetter.selectStream(video);
      if (res == 0) {
        if (CollectionUtils.isEmpty(video.resources)) {
          return -3;//no resource available
        } else {

          // indexOf uses MediaResource.equals, so the re-parsed resource must produce the same
          // key: same owner, quality, ext, name, codec, fps, size and bitrate.
          int index = video.resources.indexOf(resource);
          if (index < 0) {
            NLog.error(TAG, "cannot find resource %s in the video", resource);
            return -3;
          }
          MediaResource newResource = video.resources.get(index);
          if (TextUtils.isEmpty(newResource.url)) {
            NLog.error(TAG, "new find resource %s has no valid url", resource);
            return -3;
          } else {
            resource.url = newResource.url;
          }
        }

      }
    }

    return res;
  }

  @Override
  public String getUrl() {
    // Returns the resource key given at construction rather than a network address.
    return this.resourceKey;
  }

  @Override
  public void release() {
    // A getter that reports itself ready is left unreleased.
    if (uriGetter != null && !uriGetter.isReady()) {
      uriGetter.release();
    }
  }
}
