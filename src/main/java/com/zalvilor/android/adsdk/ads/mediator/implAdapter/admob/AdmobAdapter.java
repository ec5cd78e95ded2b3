/*
 * Adapts AdMob banner and interstitial ads to the mediator's adapter contract. requestBannerAd
 * builds a fresh AdView from the "ad_unit" server parameter, sizes it from the mediator size and
 * passes its events to an AdmobEventForwarder bound to the given listener, and getBannerView then
 * returns that view. requestInterstitialAd builds an InterstitialAd the same way, but its inner
 * forwarder looks up getHawkAdapterListener() on every event. Both paths share createAdRequest and
 * report code 1 when the ad unit is missing or 0 when anything throws. showInterstitial and
 * isLoaded need a prior requestInterstitialAd, and onPause, onResume and onDestroy act on whatever
 * objects exist at the time.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkBannerAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkInterstitialAdapter;
import com.zalvilor.android.adsdk.ads.util.L;

public class AdmobAdapter extends HawkInterstitialAdapter implements HawkBannerAdapter {

  protected static final String TAG = "AdmobAdapter";
  // Key utilisé pour savoir quelle clé on doit envoyer à admob
  // Key used to know which key we must give to admob
  private static final String Admob_AD_UNIT_KEY = "ad_unit";
  /**
   * Replaced on every requestBannerAd, even when that request then fails, so getBannerView returns
   * the newest view whatever its load state.
   */
  private AdView mAdView;
  /**
   * Replaced on each requestInterstitialAd; showInterstitial and isLoaded read it without a null
   * check, so they expect a request to have run first.
   */
  private InterstitialAd mInterstitialAd;

  @Override @RequiresPermission(android.Manifest.permission.INTERNET)
  public void requestBannerAd(final Context context,
      final HawkAdapterListener listener,
      final Bundle serverParameters,
                              HkMediatorAdSize hawkAdSize, HawkAdRequest hawkAdRequest, Bundle mediationExtras) {

    //判断是否集成了GooglePlay service
    try {
      // A view still on screen stays: after a reload on this adapter the mediator keeps showing it.
      if (mAdView != null && mAdView.getParent() == null) {
        // Destroying the view and clearing its listener together stops a detached old view from
        // forwarding late events to the mediator.
        mAdView.destroy();
        mAdView.setAdListener(null);
      }
      mAdView = new AdView(context);

      // Without the ad unit key the request fails with code 1, and mAdView stays the new view that
      // will never load.
      if (serverParameters.containsKey(Admob_AD_UNIT_KEY)) {
        mAdView.setAdUnitId(serverParameters.getString(Admob_AD_UNIT_KEY));

        int width = hawkAdSize.getWidthInPixels(context);
        int height = hawkAdSize.getHeightInPixels(context);
        // Mediator sizes are in pixels while AdSize takes dp, so each side is divided by the
        // density and rounded: 480 x 75 px at density 1.5 gives 320 x 50 dp. The density comes
        // from Resources.getSystem(), not from the passed context.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int w = Math.round(width / displayMetrics.density);
        int h = Math.round(height / displayMetrics.density);

        mAdView.setAdSize(new com.google.android.gms.ads.AdSize(w, h));
        // Listener userd to manage the ad.
        mAdView.setAdListener(new AdmobEventForwarder(listener, this));

        // create the request for the internal ad.
        AdRequest request = createAdRequest(hawkAdRequest);
        // Loading is asynchronous; success or failure arrives later through the forwarder set
        // above.
        mAdView.loadAd(request);
      } else {
        listener.onAdFailedToLoad(this, 1);
      }
    } catch (Throwable t) {
      // Any throwable from the steps above, including one thrown by the listener's own code 1
      // callback, ends up reported again here as code 0.
      listener.onAdFailedToLoad(this, 0);
      L.e(TAG, "google play service version error", t);
    }
  }

  @Override
  public View getBannerView() {
    // Null until the first banner request.
    return mAdView;
  }

  @Override @RequiresPermission(android.Manifest.permission.INTERNET)
  public void requestInterstitialAd(final Context context,
                                    final Bundle serverParameters,
                                    HawkAdRequest hawkAdRequest,
                                    Bundle mediationExtras) {
    try {
      // Created before the ad unit check, so after a failed request isLoaded reports false instead
      // of answering for an older ad.
      mInterstitialAd = new InterstitialAd(context);

      if (serverParameters.containsKey(Admob_AD_UNIT_KEY)) {
        mInterstitialAd.setAdUnitId(serverParameters.getString(Admob_AD_UNIT_KEY));

        // Listener userd to manage the ad.
        mInterstitialAd.setAdListener(new AdmobIntitialEventForwarder());

        AdRequest request = createAdRequest(hawkAdRequest);
        mInterstitialAd.loadAd(request);

      } else {
        // Unlike the banner path, the listener comes from the base class and may be null; the
        // failure is then only logged.
        if (getHawkAdapterListener() != null) {
          getHawkAdapterListener().onAdFailedToLoad(this, 1);
        }
        L.e(TAG, "  *******   unid 为空  *******");
      }
    } catch (Throwable t) {
      if (getHawkAdapterListener() != null) {
        getHawkAdapterListener().onAdFailedToLoad(this, 0);
      }
      L.e(TAG, "google play service version error", t);
    }
  }

  @Override
  public boolean showInterstitial() {
    // Shows only an ad that has already loaded; an ad still loading gives false and no show is
    // queued.
    if (mInterstitialAd.isLoaded()) {
      mInterstitialAd.show();
      return true;
    }
    return false;
  }

  @Override
  public boolean isLoaded() {
    return mInterstitialAd.isLoaded();
  }

  /**
   * The banner view is destroyed and unhooked, while the interstitial only loses its listener so
   * no further events reach the mediator.
   */
  @Override public void onDestroy() {
    if (mAdView != null) {
      mAdView.destroy();
      mAdView.setAdListener(null);
    }
    if (mInterstitialAd != null) {
      mInterstitialAd.setAdListener(null);
    }
  }

  @Override public void onPause() {
    if (mAdView != null) {
      mAdView.pause();
    }
  }

  @Override public void onResume() {
    if (mAdView != null) {
      mAdView.resume();
    }
  }

  @Override public int getSdkType() {
    return HawkAdPlatform.PlatForms.ADMOB.id;
  }

  @Override public String getSdkName() {
    return HawkAdPlatform.PlatForms.ADMOB.name();
  }

  /**
   * 判断是否可用
   */
  @Override public boolean isUseable() {
    return true;
  }

  /**
   * Copies the targeting fields of the mediator request into an AdMob request; a null gender
   * becomes 0 and any other gender is passed as its enum ordinal.
   */
  private AdRequest createAdRequest(HawkAdRequest hawkRequest) {
    AdRequest.Builder admobRequestBuilder = new AdRequest.Builder()
        //admod 自身的请求信息
        .setLocation(hawkRequest.getLocation())
        .setRequestAgent(hawkRequest.getRequestAgent())
        .setBirthday(hawkRequest.getBirthday())
        .setGender(hawkRequest.getGender() == null ? 0 : hawkRequest.getGender().ordinal())
        .setIsDesignedForFamilies(hawkRequest.isDesignedForFamilies());
    // The content URL is set only when present.
    if (hawkRequest.getContentUrl() != null) {
      admobRequestBuilder.setContentUrl(hawkRequest.getContentUrl());
    }
    //添加测试 id到请求里
    if (hawkRequest.isTesting()) {
      // In testing mode two fixed device ids are registered as test devices.
      admobRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
          .addTestDevice("89909C2D429790A6C517745C5AE639E3");
    }
    return admobRequestBuilder.build();
  }

  /**
   * Inner, non-static class: each callback reads the outer adapter's current
   * getHawkAdapterListener(), so a listener set after the request still receives events, and every
   * event is dropped while it is null.
   */
  public class AdmobIntitialEventForwarder<T extends BaseAdAdapter> extends AdListener {

    @Override
    public void onAdClosed() {
      if (getHawkAdapterListener() == null) return;
      getHawkAdapterListener().onAdClosed(AdmobAdapter.this);
    }
    //对于AdError弹出种类以及含义，请参考:
    // https://firebase.google.com/docs/admob/android/ad-events?hl=zh-CN#onadfailedtoload
    @Override
    public void onAdFailedToLoad(int errorCode) {
      L.e("AdmobEventForwarder",
          "onAdFailedToLoad() >>>>>  errorCode >>>>>>>>    =" + errorCode);
      if (getHawkAdapterListener() == null) return;
      // AdMob codes map to mediator codes 0 to 3 in the order internal error, invalid request,
      // network error, no fill; any other code is logged but not forwarded.
      switch (errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:// 广告请求由于内部错误而失败。
          getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 0);
          break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:// 广告请求无效。
          getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 1);
          break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:// 广告请求由于网络连接错误而失败。
          getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 2);
          break;
        case AdRequest.ERROR_CODE_NO_FILL:// 尽管该请求是成功的，但没有广告返回。
          getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 3);
          break;
      }
    }

    @Override
    public void onAdLeftApplication() {
      if (getHawkAdapterListener() == null) return;
      // Leaving the application is the only event reported as a click.
      getHawkAdapterListener().onAdClicked(AdmobAdapter.this);
    }

    @Override
    public void onAdOpened() {
      if (getHawkAdapterListener() == null) return;
      getHawkAdapterListener().onAdOpened(AdmobAdapter.this);
    }

    @Override
    public void onAdLoaded() {
      if (getHawkAdapterListener() == null) return;
      getHawkAdapterListener().onAdLoaded(AdmobAdapter.this);
    }
  }
}
