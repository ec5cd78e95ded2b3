/*
 * Loads a native ad through a HawkNativeAdapter class passed in by the caller. It then forwards
 * view registration, listener changes, unregistering and ad data lookups to that adapter. Each
 * loadAd replaces the adapter. Most forwarding calls do nothing until an adapter has been built,
 * and getDigits returns an empty string in that case.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.nativ.INativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Map;

/**
 *  原生加载管理类
 */

public class MediatorNativeAd implements INativeAdloader {

    public static final String MOPUB_VIEW_BINDER = "MopubViewBinder";

    public static final String HAWK_Ad_RERUES_COUNT = "hawkAdRequestCount";
    private HawkNativeAdapter mAdapter;
    private Class<HawkNativeAdapter> lastClazz;

    /**
     * The listener is attached before the usability check. A failed build returns false without
     * calling the listener. An unusable adapter gets code 20 on the listener and returns false.
     * Otherwise the result is that of loadNativeAd.
     */
    @Override
    public boolean loadAd(@NonNull Context context, @NonNull Map map, Class<HawkNativeAdapter> clazz, @NonNull HkNativeAdListener listener) {
        mAdapter = getAdapter(clazz);
        if (mAdapter != null) {
            mAdapter.setNativeListener(listener);
            if (mAdapter.isUseable()) {
                return mAdapter.loadNativeAd(context, map);
            } else {
                listener.onNativeAdFailed(20);
                return false;
            }
        }
        return false;
    }

    @Override
    public void registerNativeAdview(@NonNull View mView) {
        if (mAdapter != null) {
            mAdapter.registerViewForInteraction(mView);
        }
    }
    public void registerNativeAdview(@NonNull View mView, @NonNull View... clickViews) {
        if (mAdapter != null) {
            mAdapter.registerViewForInteraction(mView,clickViews);
        }
    }

    @Override
    public void registerNativeListener(@NonNull HkNativeAdListener listener) {
        if (mAdapter != null) {
            mAdapter.setNativeListener(listener);
        }
    }

    /**
     * Needs a public no-argument constructor; reflection errors are logged and give null.
     */
    private HawkNativeAdapter getAdapter(Class<? extends HawkNativeAdapter> clazz) {
        HawkNativeAdapter adapter = null;
        try {
            adapter = clazz.newInstance();
        } catch (InstantiationException e) {
            L.e(e);
        } catch (IllegalAccessException e) {
            L.e(e);
        }
        return adapter;
    }

    public HawkNativeAdapter getAdapter(){
        return mAdapter;
    }


    @Override
    public void unregisterView() {
        if (mAdapter != null) {
            mAdapter.unregisterView();
        }
    }

    /**
     * Destroys the adapter but keeps the reference, so later forwarding calls still reach the
     * destroyed adapter.
     */
    public void destory() {
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    @Override
    public String getDigits() {
        if(mAdapter!=null){
            return mAdapter.getAdDigits();
        }
        return "";
    }

    @Override
    public Object getAd() {
        return mAdapter!=null?mAdapter.getHawkNativeAd():null;
    }

    /**
     * Reads the platform from the adapter built by the last loadAd.
     */
    public HawkAdPlatform.NativePlatForms getPlatForm(){
        return mAdapter.getPlatForm();
    }


}
