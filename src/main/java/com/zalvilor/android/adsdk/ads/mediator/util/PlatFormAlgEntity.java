/*
 * Holds one ad platform's settings (ids, app key, unit ids, weight, port type), plus the adapters
 * and native ad object attached to it later. getWeight overrides the one in AlgUtil.AlgEntity, so
 * code reading weight through that base type sees this field. compareTo orders entities by
 * descending weight, so a sort puts the heaviest first. The nested Build fills one instance
 * through chained setters, and build hands back that same instance.
 */
package com.zalvilor.android.adsdk.ads.mediator.util;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

public class PlatFormAlgEntity extends AlgUtil.AlgEntity implements Comparable<PlatFormAlgEntity> {
    private int id;
    private String name;
    private String appKey;
    private String hawkUnid;
    private String unid;
    private int weight;
    /**
     * Raw Class with no type bound; whatever class is stored here is returned unchanged by
     * getPlatformClazz.
     */
    private Class platformClazz;
    private int portType;
    /**
     * Typed as Object, so callers must cast it to whatever type they stored.
     */
    private Object hawkNativeAd;
    private HawkNativeAdapter mHawkNativeAdapter;
    private BaseRewardVedioAdapter mRewardVedioAdapter;
    private boolean isReport;

    @Override
    public int getWeight() {
        return weight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUnid() {
        return unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public Object getHawkNativeAd() {
        return hawkNativeAd;
    }

    public void setHawkNativeAd(Object hawkNativeAd) {
        this.hawkNativeAd = hawkNativeAd;
    }

    public HawkNativeAdapter getHawkNativeAdapter() {
        return mHawkNativeAdapter;
    }

    public void setHawkNativeAdapter(HawkNativeAdapter mHawkNativeAdapter) {
        this.mHawkNativeAdapter = mHawkNativeAdapter;
    }


    public BaseRewardVedioAdapter getRewardVedioAdapter() {
        return mRewardVedioAdapter;
    }

    public void setRewardVedioAdapter(BaseRewardVedioAdapter rewardVedioAdapter) {
        this.mRewardVedioAdapter = rewardVedioAdapter;
    }

    public boolean isReport() {
        return isReport;
    }

    public void setReport(boolean report) {
        isReport = report;
    }

    @Override
    public int compareTo(PlatFormAlgEntity other) {
        // Returns other minus this, which gives descending order: with this at 3 and other at 5 it
        // returns 2, so this sorts after other.
        return (other.getWeight() - this.getWeight());
    }

    public Class getPlatformClazz() {
        return platformClazz;
    }

    public void setPlatformClazz(Class platformClazz) {
        this.platformClazz = platformClazz;
    }

    public String getHawkUnid() {
        return hawkUnid;
    }

    public void setHawkUnid(String hawkUnid) {
        this.hawkUnid = hawkUnid;
    }

    /**
     * Lists only the settings fields; the adapters, native ad object and report flag are left out.
     */
    @Override
    public String toString() {
        return "PlatFormAlgEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", appKey='" + appKey + '\'' +
                ", hawkUnid='" + hawkUnid + '\'' +
                ", unid='" + unid + '\'' +
                ", weight=" + weight +
                ", platformClazz=" + platformClazz +
                ", portType=" + portType +
                '}';
    }

    /**
     * Can only set the settings fields; platformClazz, the adapters, the native ad object and the
     * report flag must be set on the built entity itself.
     */
    public static class Build {
        private PlatFormAlgEntity mPlatFormAlgEntity;

        public Build() {
            mPlatFormAlgEntity = new PlatFormAlgEntity();
        }

        public Build setId(int id) {
            mPlatFormAlgEntity.setId(id);
            return this;
        }

        public Build setName(String name) {
            mPlatFormAlgEntity.setName(name);
            return this;
        }

        public Build setAppKey(String appKey) {
            mPlatFormAlgEntity.setAppKey(appKey);
            return this;
        }

        public Build setUnid(String unid) {
            mPlatFormAlgEntity.setUnid(unid);
            return this;
        }

        public Build setWeight(int weight) {
            mPlatFormAlgEntity.setWeight(weight);
            return this;
        }

        public Build setHawkUnid(String hawkUnid) {
            mPlatFormAlgEntity.setHawkUnid(hawkUnid);
            return this;
        }

        public Build setPortType(int portType) {
            mPlatFormAlgEntity.setPortType(portType);
            return this;
        }

        /**
         * Returns the same object on every call, so setter calls made after build still change the
         * entity already handed out.
         */
        public PlatFormAlgEntity build() {
            return mPlatFormAlgEntity;
        }

    }
}
