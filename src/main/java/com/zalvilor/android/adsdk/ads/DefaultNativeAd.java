/*
 * Wraps a DefaultNativeAdloader behind the HKNativeAd API, forwarding listener registration,
 * loading, view binding, ad retrieval and unregistering to that one loader on the caller's thread.
 * It calls the protected no-argument super constructor, so none of HKNativeAd's config lookup or
 * manager setup runs for this subclass. Each override catches exceptions and logs them through
 * L.e_r instead of letting them reach the caller.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.nativ.DefaultNativeAdloader;
import com.zalvilor.android.adsdk.ads.util.L;

public class DefaultNativeAd extends HKNativeAd{

    private DefaultNativeAdloader mDefaultNativeAdloader;
    /**
     * Kept so loadAd can report a failure to the listener when the loader throws.
     */
    private HkNativeAdListener mHkNativeAdListener;
    private Context mContext;
    public DefaultNativeAd(Context context, String unitId) {
        super();
        mContext = context;
        // The loader is created once here, and every later call targets this same instance.
        mDefaultNativeAdloader = new DefaultNativeAdloader(context,unitId);
    }

    @Override
    public void setNativeAdListener(HkNativeAdListener hkAdListener) {
        try {
            mHkNativeAdListener = hkAdListener;
            if (mDefaultNativeAdloader != null && hkAdListener != null) {
                mDefaultNativeAdloader.registerNativeListener(hkAdListener);
            }

        } catch (Exception e) {
            L.e_r(e);
        }
    }

    @Override
    public void loadAd() {
        try {
            // The loader gets the context plus three null arguments; a null context only logs an
            // error and sends no request.
            if(mDefaultNativeAdloader != null && mContext != null)
                mDefaultNativeAdloader.loadAd(mContext, null, null, null);
            else
                L.e_r("param error : %s", "context or unitId can not be null");

        } catch (Exception e) {
            L.e_r(e);
            // Only an exception thrown during the load reaches the listener, as failure code 5;
            // the null-context branch above never notifies it.
            if(mDefaultNativeAdloader != null && mHkNativeAdListener != null){
                mHkNativeAdListener.onNativeAdFailed(5);
            }
        }
    }

    @Override
    public void registerViewForInteraction(final View nativeAdView) {
        try {
            if (mDefaultNativeAdloader != null) {
                mDefaultNativeAdloader.registerNativeAdview(nativeAdView);
            }

        } catch (Exception e) {
            L.e_r(e);
        }
    }

    @Override
    public Object getAd() {
        try {
            // There is no null check here: if the loader is missing, the exception is caught and
            // null is returned.
            return mDefaultNativeAdloader.getAd();
        } catch (Exception e) {
            L.e_r(e);
        }
        return null;
     }

    @Override
    public void unregisterView() {
        try {
            if (mDefaultNativeAdloader != null)
                mDefaultNativeAdloader.unregisterView();
        } catch (Exception e) {
            L.e_r(e);
        }
    }
}
