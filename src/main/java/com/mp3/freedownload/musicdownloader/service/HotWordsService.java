package com.mp3.freedownload.musicdownloader.service;

import com.mp3.freedownload.musicdownloader.http.Protocol;

import retrofit.Call;
import retrofit.http.GET;

/**
 * The app backend's popular search words, in the backend's envelope.
 */
public interface HotWordsService {
    @GET("api/v1/hotwords")
    Call<Protocol<String[]>> getHotWords();
}
