/*
 * Loads and shows one interstitial ad through an adapter class named by the HawkAdRequest. Each
 * loadAd destroys the previous adapter and builds a new one by reflection. It then sends the new
 * adapter server parameters built from the platform entity, plus the request's extra bundle.
 * isLoaded and show then delegate to whichever adapter the last load left behind.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkInterstitialAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.DataResolver;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Iterator;
import java.util.Map;

public class MediatorInterstitialAd {

    private Context mContext;
    private String hawkUnitId;
    private HawkAdRequest hawkAdRequest;
    private HawkInterstitialAdapter mHawkInterstitialAdapter;
    private HawkAdListener hawkAdListener;

    public MediatorInterstitialAd(Context mContext) {
        this.mContext = mContext;
    }

    public void setAdUnitId(String S) {
        hawkUnitId = S;

    }

    /**
     * A null request is ignored with no callback, and a null adapter class keeps the old adapter.
     * Otherwise a failed build or an unusable adapter reports code 20 to the listener, and the
     * adapter argument may then be null.
     */
    public void loadAd(HawkAdRequest mHawkAdRequest, PlatFormAlgEntity mPlatFormAlgEntity, HawkAdapterListener listener) {
        if (mHawkAdRequest == null) {
            return;
        }
        this.hawkAdRequest = mHawkAdRequest;
        Class<? extends BaseAdAdapter> temp = mHawkAdRequest.getAdapterClazz();
        if (temp != null) {
            if (mHawkInterstitialAdapter != null) {
                mHawkInterstitialAdapter.onDestroy();
            }
            // On a failed build this field becomes null, so isLoaded and show return false until a
            // later load succeeds.
            mHawkInterstitialAdapter = creatAdapterInstance(temp);
            if (mHawkInterstitialAdapter != null && mHawkInterstitialAdapter.isUseable()) {
                mHawkInterstitialAdapter.setHawkAdapterListener(listener);
                mHawkInterstitialAdapter.requestInterstitialAd(mContext, creatServerParmer(mPlatFormAlgEntity), hawkAdRequest, hawkAdRequest.getExtraBundle());
            }else if(listener!=null){
                listener.onAdFailedToLoad(mHawkInterstitialAdapter, 20);
            }
        }

    }
    public HawkInterstitialAdapter getHawkInterstitialAdapter(){
        return  mHawkInterstitialAdapter;
    }

    /**
     * Flattens the string map from DataResolver into a Bundle with one putString per entry.
     */
    private Bundle creatServerParmer(PlatFormAlgEntity mPlatFormAlgEntity) {
        Bundle mBundle;
        Map<String, String> map = DataResolver.requestServerInterstitialParmer(mPlatFormAlgEntity);
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        mBundle = new Bundle();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            mBundle.putString(next.getKey(), next.getValue());

        }
        return mBundle;
    }

    /**
     * Logs and returns null on any reflection failure; the catch of Throwable also covers a class
     * that is not a HawkInterstitialAdapter, which gives null instead of throwing.
     */
    public HawkInterstitialAdapter creatAdapterInstance(Class<? extends BaseAdAdapter> clazz) {
        HawkInterstitialAdapter mAdapterInstance = null;
        try {
            mAdapterInstance = (HawkInterstitialAdapter) clazz.newInstance();
        } catch (InstantiationException e) {
            L.e(e);
        } catch (IllegalAccessException e) {
            L.e(e);
        }catch (Throwable throwable){
            L.e_r(throwable);
        }
        return mAdapterInstance;
    }

    public boolean isLoaded() {
        return mHawkInterstitialAdapter == null ? false : mHawkInterstitialAdapter.isLoaded();
    }

    /**
     * Returns false without an adapter, otherwise whatever showInterstitial reports.
     */
    public boolean show() {
        if (mHawkInterstitialAdapter != null) {
            return mHawkInterstitialAdapter.showInterstitial();
        }
        return false;
    }

    /**
     * After this call show and isLoaded return false until loadAd builds a new adapter.
     */
    public void onDestroy() {
        if (mHawkInterstitialAdapter != null) {
            mHawkInterstitialAdapter.onDestroy();
            mHawkInterstitialAdapter = null;
        }
        if(mContext!=null){
            mContext=null;
        }
    }
}
