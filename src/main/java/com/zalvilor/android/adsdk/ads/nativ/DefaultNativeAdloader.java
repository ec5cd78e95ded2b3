/*
 * Implements the native ad loader interface on top of the shared DefaultNativeAdMannager. loadAd
 * registers this loader's listener with the manager and starts a load, and getAd returns the
 * manager's current HawkNativeAd. registerNativeAdview reports a show event and attaches this
 * loader as click and touch listener to the view and all its descendants. A click calls the
 * listener, reports a click event, and opens the store or a browser depending on the ad type.
 * These reports use the context and session id that loadAd stores.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.adsdk.ads.entity.DefaultNativeData;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.Constants;
import com.zalvilor.android.adsdk.ads.internal.JSONParser;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAClick;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAShow;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.util.Tools;

import java.util.Map;
import java.util.UUID;

public class DefaultNativeAdloader implements View.OnClickListener, View.OnTouchListener, INativeAdloader {
    public final String TAG = "DefaultNativeAdMannager";
    /**
     * Set only by loadAd; the constructor's context goes to the manager but is not kept here.
     */
    private Context mContext;
    private String unitId;
    private DefaultNativeAdMannager mDefaultNativeAdMannager;
    private DefaultNativeData mDefaultNativeData;
    private JSONParser mParser;
    private View mAdView;
    private HkNativeAdListener mHkNativeAdListener;
    private String sessionId;

    public DefaultNativeAdloader(Context mContext, String unitId) {
        this.unitId = unitId;
        mParser = JSONParser.getInstance();
        mDefaultNativeAdMannager = DefaultNativeAdMannager.getInstance(mContext);
    }

    @Override
    public boolean loadAd(@NonNull Context mContext, @NonNull Map obj, Class<HawkNativeAdapter> mAdapterClass, @NonNull HkNativeAdListener mHkNativeAdListener) {
        // Keeps the context for event reports and click actions. The session id that follows is a
        // name-based UUID of the current time in milliseconds, so two loads in the same
        // millisecond share an id.
        this.mContext = mContext;
        //初始化广告
        sessionId = UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString();
        // Always returns true. The ad arrives through the listener from registerNativeListener,
        // which must be registered first for cached data to reach it. It is set on the shared
        // manager again here, as another loader may have set its own since.
        mDefaultNativeAdMannager.setHkNativeAdListener(this.mHkNativeAdListener);
        mDefaultNativeAdMannager.loadAd(mContext);
        return true;
    }


    @Override
    public INativeAd getAd() {
        if (null != mDefaultNativeAdMannager) {
            return mDefaultNativeAdMannager.getHawkNativeAd();
        }
        return null;
    }

    @Override
    public void registerNativeAdview(View adView) {
        // The show event is reported only when the manager holds a current entry, and it uses that
        // entry's ad id.
        if (mDefaultNativeAdMannager != null && mDefaultNativeAdMannager.getDefaultNativeData() != null) {
            RepoIAShow iaShow = new RepoIAShow(unitId, mDefaultNativeAdMannager.getDefaultNativeData().getAdId(), sessionId);
            EventTrace.getInstance(mContext, false).repoEvent(iaShow);
        }
        mAdView = adView;
        setListener(mAdView, this, this);
    }

    @Override
    public void registerNativeListener(HkNativeAdListener hkNativeAdListener) {
        this.mHkNativeAdListener = hkNativeAdListener;
        if (null != mDefaultNativeAdMannager) {
            mDefaultNativeAdMannager.setHkNativeAdListener(mHkNativeAdListener);
        }
    }

    @Override
    public void unregisterView() {
        if (mAdView != null) {
            setListener(mAdView, null, null);
        }
    }

    /**
     * Walks the tree depth first, so every nested child gets the same pair, including null when
     * clearing.
     */
    private void setListener(View v, View.OnClickListener l, @Nullable View.OnTouchListener onTouchListener) {
        if (null == v) {
            return;
        }
        v.setOnClickListener(l);
        v.setOnTouchListener(onTouchListener);
        if (v instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) v;
            for (int i = 0; i < vp.getChildCount(); i++) {
                setListener(vp.getChildAt(i), l, onTouchListener);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (null != mHkNativeAdListener) {
            mHkNativeAdListener.onAdClick();
        }
        if (null != mDefaultNativeAdMannager) {
            mDefaultNativeData = mDefaultNativeAdMannager.getDefaultNativeData();
        }
        if (mDefaultNativeData != null) {
            RepoIAClick iaClick = new RepoIAClick(unitId, mDefaultNativeData.getAdId(), sessionId);
            EventTrace.getInstance(mContext, false).repoEvent(iaClick);
            // Install ads open the store for the click target and package, passing the Play Store
            // package name; content ads open the click target in a browser, and other types only
            // report the click.
            if (mDefaultNativeData.getType() == Constants.AdType.INSTALL.getId()) {
                //下载
                if (null != mDefaultNativeData && null != mDefaultNativeData.getMateriel()) {
                    Tools.openStore(mContext, mDefaultNativeData.getMateriel().getClickTarget(), mDefaultNativeData.getPackageName(), "com.android.vending");
                }
            } else if (mDefaultNativeData.getType() == Constants.AdType.CONTENT.getId()) {
                //落地页
                if (null != mDefaultNativeData && null != mDefaultNativeData.getMateriel() && !TextUtils.isEmpty(mDefaultNativeData.getMateriel().getClickTarget())) {
                    Tools.openBrowser(mContext, mDefaultNativeData.getMateriel().getClickTarget());
                }
            }
        }


    }

    @Override
    public String getDigits() {
        return "";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
