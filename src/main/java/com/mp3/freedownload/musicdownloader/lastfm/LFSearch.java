package com.mp3.freedownload.musicdownloader.lastfm;

import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.base.SearchExtractor;
import com.mp3.freedownload.musicdownloader.bean.LFTrack;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.http.Connections;
import com.mp3.freedownload.musicdownloader.service.LFSearchService;
import com.briteria.framework.log.NLog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Track search against the Last.fm web service. Results and failures are reported through
 * resultsCallBack.
 */
public class LFSearch extends SearchExtractor {
  private static String TAG = "LastFmSearch";
  private String query;

  private LFSearchService searchService;

  /**
   * Does nothing; a request starts only through search(query).
   */
  @Override
  public void startSearch() {

  }

  @Override public void search(String query) {
    searchTracks(query);
  }

  private void searchTracks(String query){
    // Kept so the callbacks and loadMore report this query. A newer search made before the
    // response arrives overwrites it.
    this.query = query;
    if (searchService == null) {
      // The service is created once and reused for later searches.
      searchService = Connections.createServiceForHost(LFSearchService.class, LFConfig.baseUrl);
    }
    // Asks for at most 20 tracks as JSON.
    Call<LFTrack> callForResult = searchService.getTracks(LFConfig.apiKey, "json", query, 20);

    callForResult.enqueue(new Callback<LFTrack>() {
      @Override public void onResponse(Response<LFTrack> response, Retrofit retrofit) {
        LFTrack lFTrack = response.body();

        // Any missing level or an empty track list is handled like a failure.
        if (lFTrack == null || lFTrack.results == null || lFTrack.results.trackmatches == null || lFTrack.results.trackmatches.track == null || lFTrack.results.trackmatches.track.size() == 0) {
          // The query is non-null here unless search got null, so this normally reports
          // onError, not an empty result.
          loadMore(LFSearch.this.query);
        } else {
          List<TrackBean> listBeans = new ArrayList<>();
          for (LFTrack.ResultsBean.TrackmatchesBean.TrackBean track : lFTrack.results.trackmatches.track) {
            try {
              String title = track.name;
              String singer = track.artist;
              String url = track.url;
              // Only title, artist, track page URL and platform are filled; the other fields stay null.
              TrackBean bean = new TrackBean(null, null, title, singer, null, url, null);
              bean.setPlatform("2");
              listBeans.add(bean);
            } catch (Exception e) {
              // A bad entry is logged and skipped, and the rest are still returned.
              NLog.printStackTrace(e);
            }
          }
          if (resultsCallBack != null) {
            resultsCallBack.onResults(listBeans, LFSearch.this.query);
          }
        }
      }

      @Override
      public void onFailure(Throwable error) {
        NLog.log(TAG, "error = " + error.getMessage());
        loadMore(LFSearch.this.query);
      }
    });
  }

  /**
   * Resolves a track page URL to a video id on a background task. An empty or null id is reported
   * as onFailure.
   */
  @Override public void getMusicInfo(final String url) {
    LFTaskForYtUrl task = new LFTaskForYtUrl();
    task.setListener(new LFTaskForYtUrl.IOnSearchResultListener() {
      @Override public void onResult(String id) {
        if (TextUtils.isEmpty(id)) {
          if (musicInfoCallBack != null) {
            musicInfoCallBack.onFailure();
          }
        }else {
          if (musicInfoCallBack != null) {
            musicInfoCallBack.onSuccess(id);
          }
        }
      }
    });
    task.execute(new String[]{url});
  }

  /**
   * A null query reports a null result list; any other value reports onError. Nothing
   * further is loaded.
   */
  @Override public void loadMore(String lastUrl) {
    if (lastUrl != null) {
      notifyFallbackUrl();
    } else {
      notifyNoResult();
    }
  }

  private void notifyNoResult() {
    if (resultsCallBack != null) {
      resultsCallBack.onResults(null, query);
    }
  }

  private void notifyFallbackUrl() {
    if (resultsCallBack != null) {
      resultsCallBack.onError(query);
    }
  }
}
