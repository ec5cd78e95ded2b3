package com.zalvilor.android.adsdk.ads;

/**
 * The ad events every SDK listener receives.
 */
public interface BaseHawkListener {
    void onAdLoaded();

    void onAdFailedLoad(int errorCode);

    void onAdClosed();

    void onAdClicked();
}
