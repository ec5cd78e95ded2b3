/*
 * Thin facade over RewardVedioAdManager: the constructor checks its arguments and creates the
 * manager, and each method forwards to it. Because the constructor throws on bad input, every
 * constructed object has a manager.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.core.RewardVedioAdManager;
import com.zalvilor.android.adsdk.ads.util.Utils;

public class HKRewardVedioAd {

    private RewardVedioAdManager adManager;

    /**
     * Throws IllegalArgumentException for a null context or an empty unitId, so no half-built
     * instance can exist.
     */
    public HKRewardVedioAd(Context context, String unitId) {
        if (context == null) {
            throw new IllegalArgumentException("param error ,context can not be null");
        }

        if (Utils.isEmpty(unitId)) {
            throw new IllegalArgumentException("param error ,unitId can not be null");
        }
        adManager = new RewardVedioAdManager(context, unitId);
    }

    public void setAdListener(RewardVedioAdListener rewardedVideoAdListener){
        if(adManager != null)
            adManager.setAdListener(rewardedVideoAdListener);
    }

    public void loadAd(){
        if(adManager != null)
            adManager.loadAd();
    }

    /**
     * Answers false when there is no manager instead of throwing.
     */
    public boolean isAdLoaded(){
        if(adManager != null){
            return adManager.isAdLoaded();
        }
        return false;
    }

    public void show(){
        if(adManager != null){
            adManager.show();
        }
    }

    /**
     * Forwards teardown to the manager; nothing here clears adManager.
     */
    public void destory(){
        if(adManager != null){
            adManager.destory();
        }
    }
}
