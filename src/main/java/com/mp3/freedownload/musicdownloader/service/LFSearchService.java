/*
 * Declares one GET whose four arguments become query parameters after the fixed method one; the
 * response body is parsed into LFTrack.
 */
package com.mp3.freedownload.musicdownloader.service;

import com.mp3.freedownload.musicdownloader.bean.LFTrack;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Last.fm's track.search method, relative to LFConfig.baseUrl.
 */
public interface LFSearchService {
    @GET("2.0/?method=track.search")
    Call<LFTrack> getTracks(@Query("api_key") String apiKey, @Query("format") String format, @Query("track") String track, @Query("limit") int limit);
}
