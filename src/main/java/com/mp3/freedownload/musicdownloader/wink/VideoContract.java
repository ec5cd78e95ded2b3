/*
 * Constant column and table names for the video SQLite store. VideoModelDao uses VideoColumns and
 * Tables.VIDEOS to build its queries and ContentValues, so renaming a value here changes the
 * schema names it reads and writes.
 */
package com.mp3.freedownload.musicdownloader.wink;

import com.briteria.wink.model.ModelContract;

public final class VideoContract {
    /**
     * Adds these per-stream columns to the shared columns inherited from
     * ModelContract.CommonColumns.
     */
    public interface ResourceColumns extends ModelContract.CommonColumns {
        String VIDEO_ID = "video_id";
        String VIDEO_KEY = "video_key";
        String EXT = "ext";
        String MIME_TYPE = "mimeType";
        String QUALITY = "quality"; // auto, small, medium, hd720, hd1080
        String AV_TYPE = "avType";
        String CODEC = "codec";
        String FPS = "fps";
        String WIDTH = "width";
        String HEIGHT = "height";
        String BITRATE = "bitrate";
        String DURATION_SECONDS = "durationSeconds";
        String DURATION = "duration";
        String CREATE_TIME = "createTime";
    }

    public interface VideoColumns extends ModelContract.CommonColumns {
        String VID = "vid";
        String WATCH_LINK = "watchLink";
        String RES_INFO_URL = "resInfoUrl";
        String DURATION_SECONDS = "durationSeconds";
        String DURATION = "duration";
        String THUMBNAIL_URL = "thumbnailUrl";
        String SOURCE = "source"; // you/ sc/ rd/ xm...
        String ANNOUNCER = "announcer";
        String PUBLISH_TIME = "publishTime";
    }

    /**
     * Table names; VIDEOS is also the key SQLiteHelper uses to load that table's create, data and
     * upgrade SQL.
     */
    public interface Tables {
        String VIDEOS = "videos";
        String RESOURCES = "resources";
        String RESOURCE_INFO = "resource_info";
    }
}
