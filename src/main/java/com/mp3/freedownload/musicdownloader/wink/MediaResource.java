/*
 * Describes one downloadable stream of a Video, with its URL, MIME type and codec, size and
 * duration details. Setting the MIME type derives the extension and the avType bit mask, and
 * setCodecs splits a combined codec string and recomputes avType. Duration values fall back to the
 * owning Video when unset. getKey builds an MD5 hex digest of the owner key plus the filled-in
 * attributes and caches it, and equals and hashCode depend on that key. All identifying fields
 * must therefore be set before the first getKey call.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mp3.freedownload.musicdownloader.util.DateUtils;
import com.briteria.framework.crypt.MD5;
import com.briteria.framework.log.NLog;
import com.briteria.framework.util.StringUtils;
import com.briteria.wink.Resource;

import java.io.UnsupportedEncodingException;

public class MediaResource implements Resource {
  /**
   * Bit flags that are OR-ed into avType; a value with both bits set holds audio and video
   * together.
   */
  public static final int AV_FLAG_AUDIO = 1; //0b01
  public static final int AV_FLAG_VIDEO = 1 << 1; //0b10

  public static final int AV_TYPE_ONLY_AUDIO = AV_FLAG_AUDIO; //0b01
  public static final int AV_TYPE_ONLY_VIDEO = AV_FLAG_VIDEO; //0b10
  public static final int AV_TYPE_ALL = AV_FLAG_AUDIO | AV_FLAG_VIDEO; //0b11
  /**
   * Zero means neither flag is set, which is the result for a MIME type that is neither audio nor
   * video.
   */
  public static final int AV_TYPE_OTHER = 0; //0b00

  public int id;
  public String name;
  public String url;
  /**
   * 资源的后缀名，如mp4, flv
   */
  public String ext;
  String mimeType;
  public VideoQuality quality = VideoQuality.auto;
  /**
   * 编码方式
   */
  public String codec;
  /**
   * frame per second
   */
  public int fps;
  /**
   * 像素宽度
   */
  public int width;
  /**
   * 像素高度
   */
  public int height;
  public long sizeInBytes;
  /**
   * 码率
   */
  public int bitrate;
  String duration;
  /**
   * -1 marks "not set", so getDurationSeconds copies the owner's value instead.
   */
  int durationSeconds = -1;
  /**
   * 资源所属的视频
   */
  Video owner;
  /**
   * Filled lazily by getKey and never recomputed, so changing quality, ext, codec or size fields
   * afterwards does not change the key.
   */
  public String key;
  /**
   * 本地存储路径
   */
  String localFilePath;

  /**
   * 包含的音视频类型
   */
  public int avType;
  private String audioCodec;
  private String videoCodec;

  MediaResource() {
  }


  public MediaResource(Video owner) {
    this.owner = owner;
  }

  public MediaResource(Video owner, String mimeType, String url) {
    this(owner);
    this.url = url;
    setMimeType(mimeType);
  }

  void setOwner(Video owner) {
    this.owner = owner;
  }

  public Video getOwner() {
    return owner;
  }

  /**
   * A non-positive value leaves the previously formatted duration string in place. Passing -1
   * makes getDurationSeconds fall back to the owner again.
   */
  public void setDurationSeconds(int durationSeconds) {
    if (this.durationSeconds == durationSeconds) {
      return;
    }
    this.durationSeconds = durationSeconds;
    if (durationSeconds > 0) {
      this.duration = DateUtils.formatDuration(this.durationSeconds);
    }
  }

  /**
   * 未设置时取所属视频的时长
   */
  public int getDurationSeconds() {
    // Requires a non-null owner. The copied value is stored here, so later reads keep it unless it
    // was -1.
    if (durationSeconds == -1) {
      this.durationSeconds = this.owner.durationSeconds;
    }
    return this.durationSeconds;
  }

  /**
   * An empty own string falls back to the owner's text even when durationSeconds is set locally.
   */
  public String getDuration() {
    return TextUtils.isEmpty(this.duration)
      ? this.owner.duration
      : this.duration;
  }

  public String getAudioCodec() {
    return audioCodec;
  }

  public String getVideoCodec() {
    return videoCodec;
  }

  public VideoQuality getQuality() {
    return quality;
  }

  public void setQuality(VideoQuality quality) {
    this.quality = quality;
  }


  /**
   * 设置编码信息
   *
   * @param codec 若是联合编码，编码格式为 {vcodec, acodec}
   */
  public void setCodecs(String codec) {
    if (TextUtils.isEmpty(codec)) {
      return;
    }
    this.codec = codec;
    // "avc1.64001F, mp4a.40.2" splits at offset 11 into videoCodec "avc1.64001F" and audioCodec
    // "mp4a.40.2". Offset must be positive, so a string that starts with ", " is not split.
    // Without a separator, isVideo decides the side, and isVideo reads mimeType, so the MIME type
    // must already be set.
    int offset = codec.indexOf(", ");
    if (offset > 0) {
      videoCodec = codec.substring(0, offset);
      audioCodec = codec.substring(offset + 2);
    } else {
      if (isVideo()) {
        videoCodec = codec;
      } else {
        audioCodec = codec;
      }
    }
    // avType depends on whether audioCodec is present, so it is recomputed after every codec
    // change.
    updateAvType();
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(final String mimeType) {
    this.mimeType = mimeType;
    if (!TextUtils.isEmpty(mimeType)) {
      // The asset tables are checked before Android's MimeTypeMap. A miss in both leaves ext empty
      // and is only logged. An empty mimeType leaves ext untouched.
      ext = MimeTypes.getExtension(mimeType);
      if (TextUtils.isEmpty(ext)) {
        ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
      }

      if (TextUtils.isEmpty(ext)) {
        NLog.error("MediaResource", "cannot find ext for mime %s", mimeType);
      }

    }
    updateAvType();
  }

  void updateAvType() {
    // Without a MIME type, avType keeps its previous value.
    if (TextUtils.isEmpty(mimeType)) {
      return;
    }

    int type;
    // Worked cases: "audio/mpeg" gives 1. "video/mp4" with no codec gives 3. "video/mp4" with a
    // single codec (so no audioCodec) gives 2. An "m3u8" ext under a non-audio MIME counts as
    // video. Anything else gives 0.
    if (onlyAudio()) {
      type = MediaResource.AV_TYPE_ONLY_AUDIO;
    } else if (isVideo()) {
      type = MediaResource.AV_TYPE_ONLY_VIDEO;
      if (TextUtils.isEmpty(codec) || !TextUtils.isEmpty(audioCodec)) {
        // no codec info, or an audio codec is present
        type |= AV_FLAG_AUDIO;
      }
    } else {
      type = 0;
    }
    this.avType = type;
  }


  void attachToOwner() {
    // Owner must be set. Adds this resource to the owner's download list, where duplicates by key
    // are skipped.
    getOwner().attachDownload(this);
  }


  public boolean isVideo() {
    // mimeType must be non-null. Stream extensions m3u8 and ts count as video whatever the MIME
    // says.
    return mimeType.startsWith("video/") || isStreamedVideo();
  }

  public boolean isStreamedVideo() {
    return "m3u8".equals(ext)
            || "ts".equals(ext);
  }

  public boolean onlyAudio() {
    return mimeType.startsWith("audio/");
  }

  public boolean isMP4() {
    return "video/mp4".equals(mimeType);
  }

  /**
   * 是否同时包含音频和视频
   */
  public boolean containAV() {
    // Applies the same rule as the audio flag in updateAvType: an unknown codec is assumed to
    // carry audio.
    return isVideo()
            && (TextUtils.isEmpty(codec) || !TextUtils.isEmpty(audioCodec));
  }

  @Override
  public String toString() {
    return "MediaResource{" +
            "name='" + name + '\'' +
            ", ext='" + ext + '\'' +
            ", mimeType='" + mimeType + '\'' +
            ", url='" + url + '\'' +
            ", quality=" + quality +
            ", codec='" + codec + '\'' +
            ", fps=" + fps +
            '}';
  }

  /**
   * key的计算应该保证每个视频的唯一性
   */
  private String computeKey() {
    // The owner key is source name plus "_" plus vid. Optional parts are appended only when set:
    // ext (or mimeType if ext is empty), name, codec, positive fps, both dimensions, and positive
    // bitrate. Example: ext "mp4", fps 30 and 1280x720 give
    // "<ownerKey>_<quality>_mp4_30_1280x720", which is then hashed.
    final StringBuilder builder = new StringBuilder(this.owner.getKey());
    builder.append("_");
    builder.append(quality);
    if (!TextUtils.isEmpty(ext)) {
      builder.append("_");
      builder.append(ext);
    } else if (!TextUtils.isEmpty(this.mimeType)) {
      builder.append("_");
      builder.append(mimeType);
    }

    if (!TextUtils.isEmpty(name)) {
      builder.append("_");
      builder.append(name);
    }
    if (!TextUtils.isEmpty(codec)) {
      builder.append("_");
      builder.append(codec);
    }

    if (fps > 0) {
      builder.append("_");
      builder.append(fps);
    }
    if (width > 0 && height > 0) {
      builder.append("_");
      builder.append(width).append("x").append(height);
    }

    if (bitrate > 0) {
      builder.append("_");
      builder.append(bitrate);
    }

    String data = builder.toString();
    try {
      return StringUtils.bytesToHex(MD5.digest(data, "utf-8"));
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 is reported unsupported, the raw joined string serves as the key.
      return data;
    }
  }

  @Override
  public String getKey() {
    if (key == null) {
      key = computeKey();
    }
    return key;
  }

  @Override
  public String getTitle() {
    return this.owner.getTitle();
  }

  @Override
  public String getUrl() {
    return this.url;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MediaResource resource = (MediaResource) o;
    // Positive ids must match when both are present. Otherwise the cached key alone decides, which
    // keeps equals consistent with hashCode.
    if (this.id > 0 && resource.id > 0 && this.id != resource.id) {
      return false;
    }
    return getKey().equals(resource.getKey());
  }

  @Override
  public int hashCode() {
    return getKey().hashCode();
  }
}
