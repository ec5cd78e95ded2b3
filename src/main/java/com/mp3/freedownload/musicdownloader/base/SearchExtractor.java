/*
 * Base for source-specific searchers. Callers register a results callback and a detail callback,
 * then call search, loadMore or getMusicInfo; subclasses answer through the matching callback.
 */
package com.mp3.freedownload.musicdownloader.base;

import com.mp3.freedownload.musicdownloader.bean.TrackBean;

import java.util.List;

public abstract class SearchExtractor {

    protected IOnSearchResultsCallBack resultsCallBack;
    protected IOnGetMusicInfoCallBack musicInfoCallBack;

    public void setResultsCallBack(IOnSearchResultsCallBack resultsCallBack) {
        this.resultsCallBack = resultsCallBack;
    }

    public void setMusicInfoCallBack(IOnGetMusicInfoCallBack musicInfoCallBack) {
        this.musicInfoCallBack = musicInfoCallBack;
    }

    public interface IOnSearchResultsCallBack {
        /**
         * The end-of-results marker is a String rather than a boolean, so its values are fixed by
         * each subclass.
         */
        void onResults(List<TrackBean> trackBeans, String isEnd);

        void onError(String error);
    }

    public interface IOnGetMusicInfoCallBack {
        /**
         * The result is an untyped Object, so the receiver must know which subclass produced it
         * before casting.
         */
        void onSuccess(Object result);

        void onFailure();
    }

    public abstract void startSearch();

    public abstract void search(String query);

    public abstract void getMusicInfo(String result);

    public abstract void loadMore(String query);
}
