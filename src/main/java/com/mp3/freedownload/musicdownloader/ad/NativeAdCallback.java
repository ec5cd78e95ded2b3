package com.mp3.freedownload.musicdownloader.ad;

/**
 * The result of HawkAdManager.loadNativeAd, on the main thread: a bean with the ad and code
 * AdErrorCode.SUCCESS, or a null bean and the reason (AdErrorCode.RETRY: try again later).
 */
public interface NativeAdCallback {
    void onResult(HawkAdBean bean, int code);
}
