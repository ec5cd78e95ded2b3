/*
 * Generic base for ad pools: stores a position bean of type T and a model value that steers how
 * loading runs. Subclasses supply check and isHasRepeat, and AdHolder describes anything that
 * yields an ad by key and counts what it holds.
 */
package com.zalvilor.android.adsdk.ads.mediator.adPool;

import com.zalvilor.android.adsdk.ads.mediator.bean.AdObj;

/**
 * AdPool的上层父类.
 */


public abstract class BaseAdPool<T> {
    protected T mAdPositionBean;
    protected int model = 0;//Scheduler或者Provide等的运行规则信号。
    public static final int NOT_AD = 3;//没有广告
    public static final int ADPOOL_STARTING = 5;//广告池正常使用


    public BaseAdPool(T info) {
        mAdPositionBean = info;
    }

    public interface AdHolder<T, K> {

        T getAdFormHolder(K key);

        int surplus();
    }


    public abstract long check();


    public T getAdPositionBean() {
        return mAdPositionBean;
    }

    public void setAdPositionBean(T infoType) {
        this.mAdPositionBean = infoType;
    }

    public int getModel() {
        return model;
    }

    public void setModel(@AdPoolModle int model) {
        this.model = model;
    }

    public abstract boolean isHasRepeat(AdObj adObj);

}
