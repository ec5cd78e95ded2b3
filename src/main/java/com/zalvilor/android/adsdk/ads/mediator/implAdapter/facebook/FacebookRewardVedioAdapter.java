/*
 * Wraps a Facebook rewarded video ad for the mediator. loadAd creates and loads it, and show and
 * isAdLoaded act on it. The adapter itself receives Facebook's callbacks and forwards each one to
 * the base class listener when one is set, reporting the impression as onAdShow and closing as
 * onAdClosed.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Map;

public class FacebookRewardVedioAdapter extends BaseRewardVedioAdapter implements RewardedVideoAdListener {

    private RewardedVideoAd mRewardedVideoAd;

    @Override
    public void loadAd(Context context, Map<String, Object> unids) {
        // The "placementid" key must exist; without it no ad is created and failure code 1 is
        // reported. A key that is present with a null value still reaches the constructor.
        if(unids.containsKey("placementid")) {
            String placementid = (String) unids.get("placementid");
            mRewardedVideoAd = new RewardedVideoAd(context, placementid);
            // The listener is set before loadAd so the load result reaches onAdLoaded or onError.
            mRewardedVideoAd.setAdListener(this);
            mRewardedVideoAd.loadAd();
        }else {
            if(getAdListener() != null){
                getAdListener().onAdFailedLoad(1);
            }
            L.e("激励视频 unid 为空");
        }
    }

    @Override
    public void show() {
        // Does nothing before loadAd has created an ad.
        if(mRewardedVideoAd != null){
            mRewardedVideoAd.show();
        }
    }

    @Override
    public boolean isAdLoaded() {
        // False until an ad object exists and Facebook reports it loaded.
        if(mRewardedVideoAd != null){
           return mRewardedVideoAd.isAdLoaded();
        }
        return false;
    }

    @Override
    public boolean isUseable() {
        return true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if(getAdListener() != null){
            getAdListener().onAdLoaded();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if(getAdListener() != null){
            getAdListener().onAdFailedLoad(adError.getErrorCode());
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if(getAdListener() != null){
            getAdListener().onAdClicked();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if(getAdListener() != null){
            getAdListener().onRewardedVideoCompleted();
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        if(getAdListener() != null){
            getAdListener().onAdClosed();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        if(getAdListener() != null){
            getAdListener().onAdShow();
        }
    }


    @Override
    public void onDestroy() {
        if(mRewardedVideoAd != null){
            mRewardedVideoAd.destroy();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.RewardVedioPlatForms.FACEBOOK.name();
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.RewardVedioPlatForms.FACEBOOK.id;
    }
}
