package com.zalvilor.android.adsdk.ads.mediator;

/**
 * Events of a mediated banner or interstitial, in the networks' own terms.
 */
public interface HawkAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
