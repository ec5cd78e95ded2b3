/*
 * Retrofit definition of the GET request for update information, with each argument sent as a
 * query parameter.
 */
package com.mp3.freedownload.musicdownloader.update;

import android.support.annotation.Keep;

import com.mp3.freedownload.musicdownloader.http.Protocol;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

@Keep
public interface VersionInfoService {
    /**
     * The query names differ from the parameter names: the package goes as pkg and the version
     * code as apkVC.
     */
    @GET("api/v1/upgrade/apk")
    Call<Protocol<VersionInfo>> checkUpdate(
            @Query("model") String model,
            @Query("country") String country,
            @Query("pkg") String applicationId,
            @Query("apkVC") String versionCode,
            @Query("language") String language,
            @Query("sign") String sign);
}
