/*
 * Declares one GET whose query, result limit and client id become the q, limit and client_id
 * parameters; the body is parsed into SoundCloudTrack.
 */
package com.mp3.freedownload.musicdownloader.service;

import com.mp3.freedownload.musicdownloader.bean.SoundCloudTrack;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * SoundCloud's track search, relative to SoundCloudConfig.apiBaseUrl.
 */
public interface SoundCloudSearchService {
    @GET("search/tracks")
    Call<SoundCloudTrack> getTracks(@Query("q") String query, @Query("limit") int limit, @Query("client_id") String clientId);
}
