package com.zalvilor.android.adsdk.ads;

/**
 * Callbacks of a rewarded video ad.
 */
public interface RewardVedioAdListener extends BaseHawkListener {
    void onAdShow();

    void onRewardedVideoCompleted();
}
