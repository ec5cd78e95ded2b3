/*
 * Groups child ad positions under one parent position, with a type code, an ad count and a
 * timeout. Children live in a map keyed by unit id, so appending a second child with the same unit
 * id replaces the first, and null children are ignored. isEmpty looks only at this map.
 */
package com.zalvilor.android.adsdk.ads.mediator.bean;

import java.util.HashMap;
import java.util.Map;

public class HawkAdIdBean<T extends AdPositionBean> extends AdPositionBean {

    private int type;
    private int adCount;
    private long tiemOut;
    private Map<String, T> mOtherAdIdBeens = new HashMap<>();

    public void append(T adIdBean) {
        if (mOtherAdIdBeens != null && adIdBean != null) {
            mOtherAdIdBeens.put(adIdBean.getUnitId(), adIdBean);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, T> getOtherAdIdBeens() {
        return mOtherAdIdBeens;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public boolean isEmpty() {
        return mOtherAdIdBeens.isEmpty();
    }

    public long getTiemOutMillis() {
        return tiemOut;
    }

    public void setTiemOutMillis(long tiemOut) {
        this.tiemOut = tiemOut;
    }

    /**
     * Takes seconds and stores milliseconds: setTimeOut(5) makes getTiemOutMillis() return 5000,
     * whereas setTiemOutMillis stores its argument unchanged.
     */
    public void setTimeOut(long tiemOut) {
        this.tiemOut = tiemOut * 1000;
    }

    @Override
    public String toString() {
        return "HawkAdIdBean{" +
                "type=" + type +
                ", mOtherAdIdBeens=" + mOtherAdIdBeens.toString() +
                '}';
    }
}
