/*
 * Base listener whose callbacks all have empty bodies, so a subclass overrides only the events it
 * cares about.
 */
package com.zalvilor.android.adsdk.ads;

/**
 * 用于接收广告事件的回调
 */
public abstract class HkAdListener implements BaseHawkListener {
    /**
     * 当广告已加载且可显示时调用
     */
    @Override
    public void onAdLoaded() {
    }

    /**
     * 广告加载失败时调用，例如，网络连接错误
     * 建议尝试失败可重新进行
     * @param errorCode  错误码
     */
    @Override
    public void onAdFailedLoad(int errorCode) {
    }

    /**
     * 广告打开时调用
     */
    public void onAdOpen() {
    }

    /**
     * 广告关闭时调用
     */
    @Override
    public void onAdClosed() {
    }

    /**
     * 当用户点击广告时调用
     */
    @Override
    public void onAdClicked() {
    }


    /**
     * Empty default for the show event; override it to react when the ad is displayed.
     */
    public void onAdShowed(){}

}
