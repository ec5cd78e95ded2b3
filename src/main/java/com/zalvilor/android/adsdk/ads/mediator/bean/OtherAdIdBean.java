/*
 * Describes one third-party ad position: unit id, app key, platform and port type codes, priority,
 * validity, retry count, timeout, placement id and name. Its natural ordering is by priority, so
 * sorting a list of these puts the lowest priority value first. Validity can be set in seconds or
 * in milliseconds and is read back in milliseconds.
 */
package com.zalvilor.android.adsdk.ads.mediator.bean;

public class OtherAdIdBean extends AdPositionBean implements Comparable<OtherAdIdBean> {

    public static final int SDK_TYPE = 1;
    public static final int S2S_TYPE = 2;

    /**
     * These fields hide the same-named fields of AdPositionBean; the overridden accessors use
     * them, so the parent's copies stay unset when values are set through this class.
     */
    private String unitId;
    private String appKey;
    private int platformType;
    private int priority;
    private int portType;
    /**
     * Starts at -10 until a setter runs, and is stored without further checks.
     */
    private long validTime = -10L;
    /**
     * Separate from the inherited retry field: getRetry and setRetry still use the parent's value,
     * which defaults to 0, while this one defaults to 3.
     */
    private int reTryCount = 3;
    private long timeOutMillis; //ms
    private String placementId;
    private String mName;

    /**
     * Returns an empty string for a null unit id, so HawkAdIdBean.append keys such a bean under ""
     * rather than null.
     */
    @Override
    public String getUnitId() {
        return unitId != null ? unitId : "";
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String getAppKey() {
        return appKey != null ? appKey : "";
    }

    @Override
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPlatformType() {
        return platformType;
    }

    @Override
    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public long getValidTimeMillis() {
        return validTime;
    }

    /**
     * Converts seconds to milliseconds: setValidTime(30) stores 30000.
     */
    public void setValidTime(long validTime) {
        this.validTime = validTime * 1000;
    }

    public void setValidTimeMillis(long validTime) {
        this.validTime = validTime;
    }

    public int getReTryCount() {
        return reTryCount;
    }

    public void setReTryCount(int reTryCount) {
        this.reTryCount = reTryCount;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Orders by ascending priority. Returns 0 for the same instance or for two beans with equal
     * priority, and a null argument gives 1.
     */
    @Override
    public int compareTo(OtherAdIdBean o) {
        if (this == o) {
            return 0;
        }
        if (o == null) {
            return 1 ;
        }
        return Integer.compare(priority, o.priority);
    }

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public long getTimeOutMillis() {
        return timeOutMillis;
    }

    public void setTimeOutMillis(long timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
    }

    /**
     * Prints the raw fields, so unset ids appear as null here even though their getters return
     * empty strings.
     */
    @Override
    public String toString() {
        return "第三方广告位{" +
                "unitId='" + unitId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", priority=" + priority +
                ", portType=" + portType +
                ", platformType=" + platformType +
                ", validTime=" + validTime +
                ", reTryCount=" + reTryCount +
                ", timeOut=" + timeOutMillis +
                ", mName='" + mName + '\'' +
                '}';
    }
}
