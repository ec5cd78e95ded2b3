/*
 * Connects MediaResource to the download framework. getModel builds a DownloadInfo and records the
 * resource in its owner's download list. getFetcher supplies a fetcher that re-resolves the URL
 * through the owner's source. getFile names the target file after the title and key inside the
 * music directory. The directory comes from preferences: MODE_DEFAULT uses the app's own folder,
 * and any other mode uses the saved path, falling back to the app folder when that path is empty.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mp3.freedownload.musicdownloader.base.DirType;
import com.mp3.freedownload.musicdownloader.base.ServiceContext;
import com.briteria.framework.util.PrefsUtils;
import com.briteria.framework.util.StringUtils;
import com.briteria.wink.loader.GenericLoaderFactory;
import com.briteria.wink.loader.ResourceLoader;
import com.briteria.wink.loader.ResourceLoaderFactory;
import com.briteria.wink.loader.UrlFetcher;
import com.briteria.wink.request.DownloadInfo;

import java.io.File;

public class MediaResourceLoader implements ResourceLoader<MediaResource, DownloadInfo> {
  private final Context context;

  protected MediaResourceLoader(Context context) {
    this.context = context;
  }

  @Override
  public DownloadInfo getModel(MediaResource resource) {
    DownloadInfo info = new DownloadInfo();
    // getKey is computed here and cached, so the resource fields must be final before download
    // starts.
    info.setKey(resource.getKey());
    info.setTitle(resource.getTitle());
    info.setResource(resource);
    info.setUrl(resource.getUrl());

    // record this resource in its owner's download list
    resource.attachToOwner();

    return info;
  }

  @Override
  public UrlFetcher<MediaResource> getFetcher(MediaResource resource) {
    // The fetcher is identified by the resource key, and the owner must be set to supply the
    // source.
    return new MediaResourceUrlFetcher(context, resource.getKey(), resource.getOwner().getSource());
  }



  public static File getVideoFile(Context context,String fileName) {
    File downloadDir;
    // Any mode other than MODE_DEFAULT, not just MODE_CUSTOM_PATH, reads the custom path.
    if (PrefsUtils.getInt(context, SettingsConstants.MODE_KEY,SettingsConstants.MODE_DEFAULT)==SettingsConstants.MODE_DEFAULT){
      downloadDir = ServiceContext.getDir(DirType.video);
    }else {
      String downloadPath = PrefsUtils.getString(context,SettingsConstants.DOWNLOAD_PATH_KEY,null);
      if (!TextUtils.isEmpty(downloadPath)){
        downloadDir = new File(downloadPath);
      }else {
        downloadDir = ServiceContext.getDir(DirType.video);
      }
    }
    // The result of mkdirs is not checked, so the returned File may point into a directory that
    // does not exist.
    if (!downloadDir.exists()) {
      downloadDir.mkdirs();
    }
    return new File(downloadDir, fileName);
  }

  @Override
  public File getFile(MediaResource resource, DownloadInfo model) {
    String ext = resource.ext;
    // Repeats the lookup order of setMimeType. MimeTypes.getExtension throws on a null mimeType,
    // so a resource with no ext needs a MIME type.
    if (TextUtils.isEmpty(ext)) {
      ext = MimeTypes.getExtension(resource.mimeType);
      if (TextUtils.isEmpty(ext)) {
        ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resource.mimeType);
      }
    }
    String fileName;
      String title = resource.getTitle();
    if (TextUtils.isEmpty(title)) {
        fileName = resource.getKey();
    } else {
        // The title is cut to its first 200 bytes in the platform default charset and then decoded
        // again. Example: a 250-byte title keeps bytes 0 to 199, and the name becomes "<cut
        // title>_<key>.<ext>".
        byte[] bytes = title.getBytes();
        if (bytes.length > 200) {
            bytes = subBytes(bytes, 0, 200);
            title = new String(bytes);
        }
        // Appending the key keeps names distinct for resources that share a title.
        fileName = title + "_" + resource.getKey();
    }
    fileName = StringUtils.sanitizeFileName(String.format("%s.%s", fileName, ext));

    // Every resource here is audio: it goes to the music directory the settings screens show.
    return getMusicFile(context,fileName);
  }

  private static byte[] subBytes(byte[] src, int begin, int count) {
      // Requires begin + count to be no larger than src.length, otherwise arraycopy throws.
      byte[] bs = new byte[count];
      System.arraycopy(src, begin, bs, 0, count);
      return bs;
  }

    /**
     * Mirrors getVideoFile but falls back to the music directory.
     */
    public static File getMusicFile(Context context, String fileName) {
        File downloadDir;
        if (PrefsUtils.getInt(context, SettingsConstants.MODE_KEY, SettingsConstants.MODE_DEFAULT) == SettingsConstants.MODE_DEFAULT) {
            downloadDir = ServiceContext.getDir(DirType.music);
        } else {
            String downloadPath = PrefsUtils.getString(context, SettingsConstants.DOWNLOAD_PATH_KEY, null);
            if (!TextUtils.isEmpty(downloadPath)) {
                downloadDir = new File(downloadPath);
            } else {
                downloadDir = ServiceContext.getDir(DirType.music);
            }
        }
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return new File(downloadDir, fileName);
    }


  public static class Factory implements ResourceLoaderFactory<MediaResource, DownloadInfo> {
    @Override
    public ResourceLoader<MediaResource, DownloadInfo> createLoader(Context context, GenericLoaderFactory factory) {
      // Each loader only needs the context, and reset has nothing to clear because the factory
      // holds no state.
      return new MediaResourceLoader(context);
    }

    @Override
    public void reset() {
    }
  }
}
