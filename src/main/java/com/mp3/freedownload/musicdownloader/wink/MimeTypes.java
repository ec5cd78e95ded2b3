/*
 * Provides a lazily created singleton that maps between MIME types and file extensions using two
 * JSON assets, one for audio and one for video. Each asset fills a forward map and a reverse map.
 * Lookups lower-case their input and consult the audio maps before the video maps. Extensions are
 * looked up with a leading dot and returned without one. If loading fails, the maps stay partly or
 * wholly empty and lookups return null.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.content.Context;
import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.base.ServiceContext;
import com.mp3.freedownload.musicdownloader.util.AssetUtils;
import com.briteria.framework.log.NLog;
import com.briteria.framework.util.FileUtils;
import com.mp3.freedownload.musicdownloader.util.Singleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class MimeTypes {
  public static final String DEFAULT_MIME_TYPE = "*/*";// 默认的MIME类型。
  private final static Singleton<MimeTypes> instanceHolder = new Singleton<MimeTypes>() {
    @Override
    protected MimeTypes create() {
      // Mappings are loaded before the instance is handed out, so callers never see the maps in
      // the middle of filling.
      MimeTypes instance = new MimeTypes();
      instance.loadMappings();
      return instance;
    }
  };

  private final Map<String, String> audioMimeToExt = new HashMap();// 音频MIME类型到扩展名的映射
  private final Map<String, String> audioExtToMime = new HashMap();// 音频扩展名到MIME类型的映射
  private final Map<String, String> videoMimeToExt = new HashMap(32);// 视频MIME类型到扩展名的映射
  private final Map<String, String> videoExtToMime = new HashMap(32);// 视频扩展名到MIME类型的映射


  private MimeTypes() {
  }

  private void loadMappings() {
    try {
      // Requires ServiceContext to hold a context before the first MIME lookup.
      Context context = ServiceContext.getInstance().getContext();

      String audioMimeToExt = AssetUtils.readAssetText(context, "audio_mimetype2ext.json", "utf-8");// 从配置文件中获取映射关系
      String videoMimeToExt = AssetUtils.readAssetText(context, "video_mimetype2ext.json", "utf-8");// 从配置文件中获取映射关系
      if (!TextUtils.isEmpty(audioMimeToExt)) {
        JSONArray jsonArray = new JSONArray(audioMimeToExt);
        if (jsonArray.length() > 0) {
          // Each asset is a flat array laid out as [mime0, ext0, mime1, ext1, ...]. An odd
          // trailing element is ignored because n is length / 2. A repeated key keeps its last
          // pair, so the forward and reverse maps can disagree. Keys are stored as written, while
          // lookups are lower-cased.
          for (int i = 0, n = jsonArray.length() / 2; i < n; i++) {
            String mime = jsonArray.getString(2 * i);
            String ext = jsonArray.getString(2 * i + 1);
            this.audioMimeToExt.put(mime, ext);
            this.audioExtToMime.put(ext, mime);
          }
        }
      }
      if (!TextUtils.isEmpty(videoMimeToExt)) {
        JSONArray jsonArray = new JSONArray(videoMimeToExt);
        if (jsonArray.length() > 0) {
          for (int i = 0, n = jsonArray.length() / 2; i < n; i++) {
            String mime = jsonArray.getString(2 * i);
            String ext = jsonArray.getString(2 * i + 1);
            this.videoMimeToExt.put(mime, ext);
            this.videoExtToMime.put(ext, mime);
          }
        }
      }
    } catch (Exception e) {
      // Pairs stored before a parse error stay in the maps.
      NLog.printStackTrace(e);
    }
  }

  public static MimeTypes getInstance() {
    return instanceHolder.getInstance();
  }

  /**
   * 得到给定mimeType的扩展名。
   *
   * @param mimeType 媒体MIME类型。
   * @return 该MIME类型的扩展名，不包含“.”。
   */
  public static String getExtension(String mimeType) {
    return getInstance().findExtension(mimeType);
  }

  /**
   * 得到给定扩展名对应的媒体MIME类型。如果扩展名为空，则返回DEFAULT_MIME_TYPE。
   *
   * @param ext 媒体文件扩展名，不包含“.”。
   * @return 该扩展名对应的MIME类型。
   */
  public static String getMimeType(String ext) {
    return getInstance().findMimeType(ext);
  }

  /**
   * @param avType {@link MediaResource#AV_FLAG_VIDEO}
   */
  public static String getMimeTypeByKind(String ext, int avType) {
    return getInstance().findMimeTypeByKind(ext, avType);
  }

  private String findExtension(String mimeType) {
    // Null throws and "" returns "". An unmapped type returns null, and an extension such as
    // ".mp3" is returned as "mp3".
    if (mimeType == null) {
      throw new IllegalArgumentException("mimeType should not null");
    } else if ("".equals(mimeType)) {
      return "";
    }
    String ext = audioMimeToExt.get(mimeType.toLowerCase());
    if (TextUtils.isEmpty(ext)) {
      ext = videoMimeToExt.get(mimeType.toLowerCase());
    }
    return ext != null && ext.startsWith(".") ? ext.substring(1) : ext;
  }

  private String findMimeType(String ext) {
    if (!TextUtils.isEmpty(ext)) {
      if (!ext.startsWith(".")) {
        ext = "." + ext;
      }
      String mime = audioExtToMime.get(ext.toLowerCase());
      return TextUtils.isEmpty(mime) ? videoExtToMime.get(ext.toLowerCase()) : mime;
    } else {
      return DEFAULT_MIME_TYPE;
    }
  }

  /**
   * @param avType 包含音视频的信息
   */
  private String findMimeTypeByKind(String ext, int avType) {
    if (!TextUtils.isEmpty(ext)) {
      if (!ext.startsWith(".")) {
        ext = "." + ext;
      }
      String mime;
      // Any positive avType, including AV_TYPE_ONLY_AUDIO, consults the video table. Only 0 or a
      // negative value uses the audio table, and a miss there still falls back to the video table.
      if (avType > 0) {
        mime = videoExtToMime.get(ext.toLowerCase());
      } else {
        mime = audioExtToMime.get(ext.toLowerCase());
      }
      return TextUtils.isEmpty(mime) ? videoExtToMime.get(ext.toLowerCase()) : mime;
    } else {
      return DEFAULT_MIME_TYPE;
    }
  }

  public static String getMimeTypeOfFile(File file) {
    String name = file.getName();
    // The result is null when the file's extension is not in either table.
    String ext = FileUtils.getFileExtension(name);
    String mimeType = MimeTypes.getMimeType(ext);
    return mimeType;
  }
}
