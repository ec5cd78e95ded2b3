/*
 * Contract for a native ad loader: start a load with a config map and listener, then fetch the ad,
 * attach a view for event tracking, swap the listener, detach the view, and get a digest string
 * for the loaded ad.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

import java.util.Map;

public interface INativeAdloader {
    /**
     * load sdk ad
     */
    public boolean loadAd(@NonNull Context context, @NonNull Map config, Class<HawkNativeAdapter> clazz, @NonNull
        HkNativeAdListener hkNativeAdListener);

    public Object getAd();

    /**
     *  register native ad view to listen to the event
     * @param adView
     */
    public void registerNativeAdview(View adView);

    public void registerNativeListener(HkNativeAdListener listener);

    public void unregisterView();

    public String getDigits();
}
