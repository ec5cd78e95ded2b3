/*
 * Base for resolvers that turn a TrackBean into a Video; the result comes back through the
 * callback, which must be set with setCallBack before fetchDownloadUrl.
 */
package com.mp3.freedownload.musicdownloader.base;

import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.wink.Video;

public abstract class DownloadExtractor {

    protected IOnGetDownloadUrlCallBack callBack;

    public void setCallBack(IOnGetDownloadUrlCallBack callBack) {
        this.callBack = callBack;
    }

    public abstract void fetchDownloadUrl(TrackBean trackBean);

    /**
     * Exactly one of the two methods is expected per fetch: onSuccess with the resolved Video, or
     * onFailure.
     */
    public interface IOnGetDownloadUrlCallBack {
        void onSuccess(Video video);

        void onFailure();
    }
}
