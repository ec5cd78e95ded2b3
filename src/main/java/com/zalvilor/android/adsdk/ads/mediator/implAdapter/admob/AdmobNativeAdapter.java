/*
 * Loads one AdMob unified native ad for the mediator's native pipeline and exposes it as the
 * platform ad object. loadNativeAdOfProxy stores the application context and extras, then loadAd
 * builds an AdLoader from the "placementid" extra and the image-URL flag. The loaded ad is kept in
 * mUnifiedNativeAd and pushed up through notifyNativeAdLoaded, while load errors go through the
 * overridden notifyNativeAdFailed, which translates AdMob codes before they reach the base class.
 * getHawkNativeAd, generateDigits and onDestroy all read the last stored ad.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.MD5Util;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdManagerInternal;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.Map;

public class AdmobNativeAdapter extends HawkNativeAdapter{
  private Context mContext;
  /**
   * Set only by the first loadNativeAdOfProxy call; later extras maps are ignored, so a reload
   * reuses the first placement id and image-URL flag.
   */
  private Map mExtras;
  private String mUnitId;
  private UnifiedNativeAd mUnifiedNativeAd;
  private String admobErrorcodeUrl = "https://firebase.google.com/docs/admob/android/ad-events?hl=zh-CN#onadfailedtoload此网站需翻墙";

  @RequiresPermission(android.Manifest.permission.INTERNET) @Override
  protected boolean loadNativeAdOfProxy(@NonNull Context context, @NonNull Map extras) {

    if(context!= null){
      // The application context is kept instead of the caller's; a null context leaves the earlier
      // one in place.
      mContext = context.getApplicationContext();
    }
    if(mExtras==null){
      mExtras = extras;
    }

    return loadAd();
  }

  @Override protected void notifyNativeAdFailed(final int errCode) {

    L.e("AdmobNativeAdapter",
        "onAdFailedToLoad() >>>>>  errorCode >>>>>>>>    =" + errCode);
    // AdMob codes for internal error, invalid request, network error and no fill reach the base
    // class as 0, 1, 2 and 3; any other code is logged here and never passed on.
    switch (errCode) {
      case AdRequest.ERROR_CODE_INTERNAL_ERROR:// 广告请求由于内部错误而失败。
        L.e_r("Admob广告加载失败,  失败码 : ERROR_CODE_INTERNAL_ERROR    "
                        + errCode + ",具体含义请参考:" + admobErrorcodeUrl);
        super.notifyNativeAdFailed(0);
        break;
      case AdRequest.ERROR_CODE_INVALID_REQUEST:// 广告请求无效。这意味着广告单元id是错误的，或广告配置不正确。
        L.e_r("Admob广告加载失败,  失败码 : ERROR_CODE_INVALID_REQUEST    "
                        + errCode + ",具体含义请参考:" + admobErrorcodeUrl);
        super.notifyNativeAdFailed(1);
        break;
      case AdRequest.ERROR_CODE_NETWORK_ERROR:// 广告请求由于网络连接错误而失败。
        L.e_r("Admob广告加载失败,  失败码 : ERROR_CODE_NETWORK_ERROR    "
                        + errCode + ",具体含义请参考:" + admobErrorcodeUrl);
        super.notifyNativeAdFailed(2);
        break;
      case AdRequest.ERROR_CODE_NO_FILL:// 尽管该请求是成功的，但没有广告返回。
        L.e_r("Admob广告加载失败,  失败码 : ERROR_CODE_NO_FILL        "
                        + errCode + ",具体含义请参考:" + admobErrorcodeUrl);
        super.notifyNativeAdFailed(3);
        break;
    }
  }

  @RequiresPermission(android.Manifest.permission.INTERNET) public boolean loadAd() {

    try {
      // Both casts throw if an entry has another type, which lands in the catch below and is
      // reported as an internal error, so as code 0.
      mUnitId = (String) mExtras.get("placementid");
      Boolean urlsToReturn = (Boolean) mExtras.get(NativeAdManagerInternal.IMG_URL_MODE);
      VideoOptions videoOptions = new VideoOptions.Builder()
          .setStartMuted(true)
          .build();
      NativeAdOptions adOptions = new NativeAdOptions.Builder()
          .setReturnUrlsForImageAssets(urlsToReturn)
          .setVideoOptions(videoOptions)
          .build();
      new AdLoader.Builder(mContext, mUnitId)
          .withNativeAdOptions(adOptions)
          .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
              L.e("admob","onAdLoaded");
              // A different earlier ad is destroyed before it is replaced, so only the newest ad
              // stays alive; the same instance delivered twice is kept as is.
              if (mUnifiedNativeAd != null && mUnifiedNativeAd != unifiedNativeAd) {
                mUnifiedNativeAd.destroy();
              }
              mUnifiedNativeAd = unifiedNativeAd;
              notifyNativeAdLoaded(unifiedNativeAd);
            }
          })
          .withAdListener(new AdListener() {
            @Override public void onAdFailedToLoad(int errorCode) {
              notifyNativeAdFailed(errorCode);
              L.e("admob","onAdFailedToLoad");
            }

            @Override public void onAdOpened() {
              L.e("admob","onAdOpened");
              // Opening the ad is what the mediator counts as a click; onAdClosed and
              // onAdLeftApplication are only logged.
              notifyNativeAdClick(AdmobNativeAdapter.this);
            }

            @Override public void onAdClosed() {
              super.onAdClosed();
              L.e("admob","onAdClosed");
            }

            @Override public void onAdLeftApplication() {
              super.onAdLeftApplication();
              L.e("admob","onAdLeftApplication");
            }
          })
          .build().loadAd(new AdRequest.Builder().build());
    } catch (Throwable e) {
      notifyNativeAdFailed(AdRequest.ERROR_CODE_INTERNAL_ERROR);
      L.e(e);
    }
    // Always true: the request has either been started or its failure has already been reported
    // through notifyNativeAdFailed.
    return true;
  }

  @Override public Object getHawkNativeAd() {
    return mUnifiedNativeAd;
  }

  @Override public HawkAdPlatform.NativePlatForms getPlatForm() {
    return HawkAdPlatform.NativePlatForms.ADMOB;
  }

  @Override
  public String generateDigits() {
    if(mUnifiedNativeAd != null ){
      // The key is the digest of the headline with "1" appended, so two ads with the same headline
      // get the same key; null until an ad has loaded.
      return MD5Util.encoder( mUnifiedNativeAd.getHeadline() + "1" );
    }
    return null;
  }

  @Override
  public String getSdkName() {
    return HawkAdPlatform.NativePlatForms.ADMOB.name();
  }

  @Override
  public boolean registerViewForInteraction(View containerView) {
    // Registers nothing and returns false; this adapter does no view tracking of its own.
    return false;
  }

  @Override public void unregisterView( ) {
  }

  @Override public boolean isUseable() {
    return true;
  }

  @Override
  public void onDestroy() {
   if(mUnifiedNativeAd != null )
    mUnifiedNativeAd.destroy();
  }


}
