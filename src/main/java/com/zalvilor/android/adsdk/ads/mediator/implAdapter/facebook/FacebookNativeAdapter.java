/*
 * Loads a Facebook native or native banner ad for the mediator and acts as its own Facebook
 * listener. loadNativeAdOfProxy reads the extras and looks up this slot's stored space
 * configuration by the HAWK_UNID extra. The configuration's "type" value picks which loader runs,
 * with the "placementid" extra as the Facebook placement. Load, error and click events return
 * through the base class notify methods, and getHawkNativeAd returns the object matching the same
 * type.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.MD5Util;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManagerInternal;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class FacebookNativeAdapter extends HawkNativeAdapter implements NativeAdListener {
    private NativeAd mNativeAd;
    private boolean imgUrlMode = true;
    private Context mContext;
    private Map mExtras;
    private String mPlacementId;
    private int mAdType;

    //Banner
    private NativeBannerAd nativeBannerAd;

    private String errorCodeUrl = "https://developers.facebook.com/docs/audience-network/testing 中错误码部分 (此网站需翻墙)";

    @Override
    protected boolean loadNativeAdOfProxy(@NonNull Context context, @NonNull Map extras) {
        mContext = context;
        mExtras = extras;
        // The cast unboxes, so the map must hold a Boolean under IMG_URL_MODE; the value decides
        // whether media is cached at load time.
        imgUrlMode = (boolean) mExtras.get(NativeAdManagerInternal.IMG_URL_MODE);
        mPlacementId = (String) mExtras.get("placementid");
        // Two ids are read: mPlacementId goes to Facebook, while this one only keys the space JSON
        // saved in shared preferences under "space".
        String placementId = (String) mExtras.get(HawkNativeAd.HAWK_UNID);

        String spaceInfos = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "space", "");

        JSONObject jsonSpaces = JsonPraseUtil.praseJsonStr(spaceInfos);

        String jsonTmp = JsonPraseUtil.getStr4JsonObj(jsonSpaces, placementId);

        JSONObject spaceJson = JsonPraseUtil.praseJsonStr(jsonTmp);

        mAdType = JsonPraseUtil.getInt4JsonObj(spaceJson, "type");

        // Registers the caller's device ids as test devices globally before either load starts.
        AdSettings.addTestDevices((ArrayList) mExtras.get("deviceIds"));
        // 5: native ad, 7: native banner ad
        switch (mAdType) {
            case 5:
                return loadFacebookNativeAd();
            case 7:
                return loadFacebookNativeBannerAd();
            // Any other type starts no request and returns false.
            default:
                return false;
        }

    }

    private boolean loadFacebookNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(mContext, mPlacementId);
        nativeBannerAd.setAdListener(this);
        nativeBannerAd.loadAd();
        L.i("loadFacebookNativeBannerAd: 开始请求FacebookNativeBanner广告。。。");
        return true;
    }

    public boolean loadFacebookNativeAd() {
        try {
            mNativeAd = new NativeAd(mContext, mPlacementId);
            mNativeAd.setAdListener(this);
            // In URL mode the ad loads without a cache flag; otherwise all media is requested for
            // caching.
            if (imgUrlMode) {
                mNativeAd.loadAd();
            } else {
                mNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);// load full ad creative content
            }

        } catch (Throwable e) {
            // A failure while building or starting the load is reported as code 2001 and also
            // returns false.
            L.e(e);
            notifyNativeAdFailed(2001);
            return false;
        }
        L.i("loadFacebookNativeAd: 开始请求FacebookNative广告。。。");
        return true;
    }


    @Override
    public void unregisterView() {
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
        }
    }

    @Override
    public Object getHawkNativeAd() {
        // Follows the type chosen at load time; before a load, or for an unknown type, it returns
        // null.
        switch (mAdType) {
            case 5:
                return mNativeAd;
            case 7:
                return nativeBannerAd;
            default:
                return null;
        }
    }

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return HawkAdPlatform.NativePlatForms.FACEBOOK;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.NativePlatForms.FACEBOOK.name();
    }

    @Override
    public void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }

    @Override
    public String generateDigits() {
        // Only the native ad path gives a value, the MD5 of the advertiser name; with only a
        // native banner ad loaded it returns null.
        if (mNativeAd != null) {
            return MD5Util.encoder(new StringBuffer().append(mNativeAd.getAdvertiserName()).toString());
        }
        return null;
    }

    @Override
    public boolean isUseable() {
        return true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Both ad kinds share these callbacks, so the loaded, error and click reports do not say
        // which kind fired.
        notifyNativeAdLoaded(ad);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        notifyNativeAdFailed(adError.getErrorCode());
    }

    @Override
    public void onAdClicked(Ad ad) {
        notifyNativeAdClick(this);
    }

    @Override
    public boolean registerViewForInteraction(View view) {
        // Always false; this adapter registers no views itself.
        return false;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        L.i("facebook onLoggingImpression ");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        L.i("facebook onMediaDownloaded...");
    }
}
