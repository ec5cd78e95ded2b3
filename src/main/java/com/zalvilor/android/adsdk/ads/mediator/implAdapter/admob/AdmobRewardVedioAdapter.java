/*
 * Wraps the AdMob rewarded video API as a mediator reward adapter that acts as its own
 * RewardedVideoAdListener. loadAd fetches the rewarded ad instance for the context, registers this
 * class and loads the "placementid" unit, after which each AdMob callback is relayed to the base
 * class's ad listener and skipped when that listener is null. show, isAdLoaded and onDestroy act
 * on the instance from the latest loadAd and do nothing or return false before one exists.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Map;

public class AdmobRewardVedioAdapter extends BaseRewardVedioAdapter implements RewardedVideoAdListener {
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Reset by every loadAd, so each load reports completion at most once.
     */
    private boolean mCompletedReported;
    @Override
    public void loadAd(Context context, Map<String, Object> extras) {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mCompletedReported = false;
        // Without a placement id the failure code is 1 and this class is never registered as the
        // listener.
        if (extras.containsKey("placementid")) {
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            String unid = (String) extras.get("placementid");
            AdRequest request = new AdRequest.Builder().build();
            mRewardedVideoAd.loadAd(unid, request);
        } else {
            if (getAdListener() != null) {
                getAdListener().onAdFailedLoad(1);
            }
            L.e("激励视频 unid 为空");
        }
    }

    @Override
    public void show() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.show();
        }
    }

    /**
     * Pause and resume need no work in this adapter.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isAdLoaded() {
        return mRewardedVideoAd != null ? mRewardedVideoAd.isLoaded() : false;
    }

    @Override
    public boolean isUseable() {
        return true;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (getAdListener() != null) {
            getAdListener().onAdLoaded();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (getAdListener() != null) {
            // The AdMob error code is passed on unchanged, unlike the banner and native adapters,
            // which translate it to 0 to 3.
            getAdListener().onAdFailedLoad(errorCode);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (getAdListener() != null && !mCompletedReported) {
            mCompletedReported = true;
            getAdListener().onRewardedVideoCompleted();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (getAdListener() != null) {
            // Leaving the application counts as a click.
            getAdListener().onAdClicked();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (getAdListener() != null) {
            getAdListener().onAdClosed();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Both onRewarded and onRewardedVideoCompleted report onRewardedVideoCompleted, but one
        // view delivers it only once, for whichever event comes first.
        if (getAdListener() != null && !mCompletedReported) {
            mCompletedReported = true;
            getAdListener().onRewardedVideoCompleted();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (getAdListener() != null) {
            // Opening the video is reported as the ad being shown.
            getAdListener().onAdShow();
        }
    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
        }
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.RewardVedioPlatForms.ADMOB.name();
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.RewardVedioPlatForms.ADMOB.id;
    }

    @Override
    public void onRewardedVideoStarted() {

    }
}
