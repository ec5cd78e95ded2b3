/*
 * Mutable description of one ad position: unit id, app key, platform type code and retry count,
 * left at null or 0 until set. HawkAdIdBean and OtherAdIdBean extend it.
 */
package com.zalvilor.android.adsdk.ads.mediator.bean;

public class AdPositionBean {

    private String unitId;
    private String appKey;
    private int platformType;
    private int retry;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platform) {
        this.platformType = platform;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }
}
