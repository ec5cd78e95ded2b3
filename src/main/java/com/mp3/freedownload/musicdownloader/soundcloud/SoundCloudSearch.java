/*
 * Searches SoundCloud tracks through a Retrofit service and turns the response into TrackBeans for
 * resultsCallBack. Only tracks with a progressive transcoding are kept, and that transcoding's URL
 * is stored as the track's stream URL. An empty response or a failure goes through loadMore, which
 * passes null results with the query. So when a callback is set, each search ends in one onResults
 * call either way.
 */
package com.mp3.freedownload.musicdownloader.soundcloud;

import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.base.SearchExtractor;
import com.mp3.freedownload.musicdownloader.bean.SoundCloudTrack;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.http.Connections;
import com.mp3.freedownload.musicdownloader.service.SoundCloudSearchService;
import com.mp3.freedownload.musicdownloader.util.StringUtils;
import com.briteria.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 搜索音乐
 */
public class SoundCloudSearch extends SearchExtractor {

    private SoundCloudSearchService searchService;
    private String query;
    private static String TAG = "SoundCloudSearch";

    @Override
    public void startSearch() {
    }

    @Override
    public void search(String query) {
        NLog.debug(TAG, "search = " + query);
        this.query = query;
        // The query is captured as final for the callback, since this.query may be overwritten by
        // a later search before this response arrives. Results are tagged with the query they
        // answer.
        final String requestQuery = query;
        // The service is created lazily on the first search and reused afterwards.
        if (searchService == null) {
            searchService = Connections.createServiceForHost(SoundCloudSearchService.class, SoundCloudConfig.apiBaseUrl);
        }

        searchService.getTracks(query, 50, SoundCloudConfig.clientId).enqueue(new Callback<SoundCloudTrack>() {
            @Override
            public void onResponse(Response<SoundCloudTrack> soundCloudTrackResponse, Retrofit retrofit) {
                SoundCloudTrack soundCloudTrack = soundCloudTrackResponse.body();
                if (soundCloudTrack == null || soundCloudTrack.collection == null || soundCloudTrack.collection.size() == 0) {
                    // A null body or an empty collection is reported like a failure: loadMore
                    // delivers null results for this query.
                    loadMore(requestQuery);
                    AnalyticsUtils.reportSearchRespond("SC", "empty");
                    return;
                }
                List<TrackBean> ls = new ArrayList<>();
                for (SoundCloudTrack.CollectionBean track : soundCloudTrack.collection) {
                    // Tracks without transcodings yield no stream URL and are dropped.
                    if (track.media == null || track.media.transcodings == null || track.media.transcodings.size() == 0) {
                        continue;
                    }

                    // pick the first progressive (direct stream) transcoding
                    String streamURL = null;
                    for (SoundCloudTrack.CollectionBean.MediaBean.TranscodingsBean tb : track.media.transcodings) {
                        // Only the first progressive entry is taken. A track having none is
                        // dropped by the check below.
                        if (tb.format != null && "progressive".equals(tb.format.protocol)) {
                            streamURL = tb.url;
                            break;
                        }
                    }

                    if (TextUtils.isEmpty(streamURL)) {
                        continue;
                    }
                    // A missing user gives an empty artist name instead of null.
                    String username = track.user == null ? "" : track.user.username;
                    TrackBean trackBean = new TrackBean(String.valueOf(track.id), track.artwork_url, track.title,
                            username, StringUtils.formatDuration(track.duration), streamURL, streamURL);
                    trackBean.setDuration(track.duration);
                    trackBean.setPlatform("1");
                    ls.add(trackBean);
                }

                // If every track was filtered out, ls is empty but is still delivered and reported
                // as a success, unlike the null sent by loadMore.
                if (resultsCallBack != null) {
                    resultsCallBack.onResults(ls, requestQuery);
                    AnalyticsUtils.reportSearchRespond("SC", "success");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                NLog.log(TAG, "error = " + t.getMessage());
                loadMore(requestQuery);
                AnalyticsUtils.reportSearchRespond("SC", "fail");
            }
        });
    }

    @Override
    public void getMusicInfo(String vid) {
    }

    @Override
    public void loadMore(String query) {
        if (resultsCallBack != null) {
            // loadMore fetches nothing. It only reports null results for the given query.
            resultsCallBack.onResults(null, query);
        }
    }
}
