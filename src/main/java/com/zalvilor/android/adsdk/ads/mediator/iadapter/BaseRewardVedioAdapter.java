/*
 * Base for reward video adapters: subclasses implement loadAd, show and isAdLoaded, and callers
 * load through loadAdProxy.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.RewardVedioAdListener;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Map;

public abstract class BaseRewardVedioAdapter implements BaseAdAdapter {

    protected RewardVedioAdListener mAdListener;

    protected abstract void loadAd(Context context, Map<String, Object> extras);

    public abstract void show();

    public abstract boolean isAdLoaded();

    /**
     * Any Throwable from loadAd, Errors included, is logged and reported to the listener as
     * onAdFailedLoad(0). With no listener set, the failure is only logged.
     */
    public void loadAdProxy(Context context, Map<String, Object> extras) {
        try {
            loadAd(context, extras);
        } catch (Throwable t) {
            if (getAdListener() != null) {
                getAdListener().onAdFailedLoad(0);
            }
            L.e(t);
        }
    }

    public RewardVedioAdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(RewardVedioAdListener adListener) {
        this.mAdListener = adListener;
    }
}
