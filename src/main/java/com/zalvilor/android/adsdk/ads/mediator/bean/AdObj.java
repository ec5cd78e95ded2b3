/*
 * Pairs one native ad loader with the metadata recorded when it was loaded: type and platform
 * codes, session and unit ids, load time, a validity span and a digest string. The digest is the
 * object's identity: equals, hashCode and compareTo all compare it and ignore the loader and every
 * other field. The setters for load time, validity, unit id, loader and digest return this so they
 * can be chained, while the others return void.
 */
package com.zalvilor.android.adsdk.ads.mediator.bean;

import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;

public class AdObj<T extends INativeAdloader> {

    private int typeCode;
    private int platformType;
    private String sessionId;
    private String unid;
    private long loadedTime;
    private long valiedTimeMillis;
    /**
     * Identity key for equals, hashCode and compareTo; set it before an AdObj is compared or
     * stored in a hashed collection.
     */
    private String degist;
    private String hawkUnid;

    private T mNativeAdloader;

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    public AdObj<T> setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
        return this;
    }

    public long getValiedTimeMillis() {
        return valiedTimeMillis;
    }

    public AdObj<T> setValiedTimeMillis(long time) {
        this.valiedTimeMillis = time;
        return this;
    }

    public String getUnid() {
        return unid;
    }

    public AdObj<T> setUnid(String unid) {
        this.unid = unid;
        return this;
    }

    public AdObj<T> setNativeAdloader(T ad) {
        mNativeAdloader = ad;
        return this;
    }

    public T getNativeAdloader() {
        return mNativeAdloader;
    }

    public String getDegist() {
        return degist;
    }

    public AdObj<T> setDegist(String degist) {
        this.degist = degist;
        return this;
    }

    public String getHawkUnid() {
        return hawkUnid;
    }

    public void setHawkUnid(String unid) {
        this.hawkUnid = unid;
    }

    /**
     * This is an equality test, not an ordering: it throws IllegalStateException while no loader
     * is set, then compares the two digests.
     */
    public boolean compareTo(AdObj o) {
        if (mNativeAdloader == null) {
            throw new IllegalStateException("AdObj 中还没有 mNativeAd");
        }
        return this.degist.equals(o.getDegist());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdObj)) {
            return false;
        }
        AdObj o = (AdObj) obj;
        return this.degist.equals(o.getDegist());
    }

    /**
     * Agrees with equals by hashing only the digest; a null digest hashes to 0.
     */
    @Override
    public int hashCode() {
        return degist == null ? 0 : degist.hashCode();
    }
}
