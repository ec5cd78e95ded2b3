/*
 * Factory that maps a source-type code string to a search or a download extractor. Both methods
 * use the same code table, so a track found by one source is downloaded through the matching one.
 * Any non-null code yields a new extractor; a null code throws NullPointerException from the
 * string switch.
 */
package com.mp3.freedownload.musicdownloader.base;

import android.content.Context;

import com.mp3.freedownload.musicdownloader.soundcloud.SoundCloudDownload;
import com.mp3.freedownload.musicdownloader.soundcloud.SoundCloudSearch;
import com.mp3.freedownload.musicdownloader.xm.XMDownload;
import com.mp3.freedownload.musicdownloader.xm.XMSearch;
import com.mp3.freedownload.musicdownloader.yt.DefaultDownload;
import com.mp3.freedownload.musicdownloader.yt.DefaultSearch;

public class ExtractorGetter {

    /**
     * 获取搜索引擎
     *
     * @param type 0=Youtube;1=SoundCloud;3=Ril.ds;5=Xmly
     */
    public static SearchExtractor createSearchExtractor(String type) {
        // Codes "0" and "3", and any unlisted value such as "2", all give DefaultSearch; only "1"
        // and "5" pick dedicated classes.
        switch (type) {
            case "0":
                return new DefaultSearch();
            case "1":
                return new SoundCloudSearch();
            case "3":
                return new DefaultSearch();
            case "5":
                return new XMSearch();
            default:
                return new DefaultSearch();
        }
    }

    /**
     * 获取下载引擎
     *
     * @param context 仅DefaultDownload使用
     * @param type    0=Youtube;1=SoundCloud;3=Ril.ds;5=Xmly
     */
    public static DownloadExtractor createDownloadExtractor(Context context, String type) {
        // Same table as createSearchExtractor; only DefaultDownload is given the context.
        switch (type) {
            case "0":
                return new DefaultDownload(context);
            case "1":
                return new SoundCloudDownload();
            case "3":
                return new DefaultDownload(context);
            case "5":
                return new XMDownload();
            default:
                return new DefaultDownload(context);
        }
    }
}
