/*
 * Plain mutable holder of a house ad's fields, set and read through accessors that check nothing;
 * the creative itself is kept as a NativeData.
 */
package com.zalvilor.android.adsdk.ads.entity;

/**
 * A house ad: which app or page it promotes, its weight and its creative.
 */
public class DefaultNativeData {
    private String adId;
    private String packageName;
    private int type;
    private int adType;
    /**
     * Stored as given; nothing here limits its range.
     */
    private int weight;
    /**
     * Null until setMateriel runs.
     */
    private NativeData materiel;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public NativeData getMateriel() {
        return materiel;
    }

    public void setMateriel(NativeData materiel) {
        this.materiel = materiel;
    }
}
