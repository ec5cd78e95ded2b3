/*
 * Relays the AdMob AdListener events of one adapter to a mediator listener, translating load
 * errors into mediator codes. The listener and adapter are fixed at construction, so a new
 * forwarder is needed whenever either changes, and every callback does nothing when the listener
 * is null.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * Classe qui sert à faire suivre les évènements Admob aux autres sdks
 * Listener managing the admob event and forwarding them
 */
public class AdmobEventForwarder<T extends BaseAdAdapter> extends AdListener {

  /**
   * Reference text appended to each error-code log line below.
   */
  private String admobErrorcodeUrl = "https://firebase.google.com/docs/admob/android/ad-events?hl=zh-CN#onadfailedtoload此网站需翻墙";
  private HawkAdapterListener mHkAdListener;
  private T mAdapter;

  /**
   * Neither argument is checked here; a null listener simply silences the forwarder.
   */
  public AdmobEventForwarder(HawkAdapterListener<T> listener, T adapter) {
    mHkAdListener = listener;
    mAdapter = adapter;
  }

  @Override
  public void onAdClosed() {
    if (mHkAdListener == null) return;
    mHkAdListener.onAdClosed(mAdapter);
  }

  //对于AdError弹出种类以及含义，请参考:
  // https://firebase.google.com/docs/admob/android/ad-events?hl=zh-CN#onadfailedtoload
  @Override
  public void onAdFailedToLoad(int errorCode) {
    L.e("AdmobEventForwarder",
        "onAdFailedToLoad() >>>>>  errorCode >>>>>>>>    =" + errorCode);
    if (mHkAdListener == null) return;
    // Internal error, invalid request, network error and no fill become 0, 1, 2 and 3, each also
    // logged through L.e_r; any other code is only logged by the L.e call above.
    switch (errorCode) {
      case AdRequest.ERROR_CODE_INTERNAL_ERROR:// 广告请求由于内部错误而失败。
        L.e_r("Admob广告加载失败,  失败码 : ERROR_CODE_INTERNAL_ERROR    "
            + errorCode + "具体含义请参考:" + admobErrorcodeUrl);
        mHkAdListener.onAdFailedToLoad(mAdapter, 0);
        break;
      case AdRequest.ERROR_CODE_INVALID_REQUEST:// 广告请求无效。这意味着广告单元id是错误的，或广告配置不正确。
        L.e_r("Admob广告加载失败,  失败码 : ERROR_CODE_INVALID_REQUEST    "
            + errorCode + "具体含义请参考:" + admobErrorcodeUrl);
        mHkAdListener.onAdFailedToLoad(mAdapter, 1);
        break;
      case AdRequest.ERROR_CODE_NETWORK_ERROR:// 广告请求由于网络连接错误而失败。
        L.e_r("Admob广告加载失败,  失败码 : ERROR_CODE_NETWORK_ERROR    "
            + errorCode + "具体含义请参考:" + admobErrorcodeUrl);
        mHkAdListener.onAdFailedToLoad(mAdapter, 2);
        break;
      case AdRequest.ERROR_CODE_NO_FILL:// 尽管该请求是成功的，但没有广告返回。
        L.e_r("Admob广告加载失败,  失败码 : ERROR_CODE_NO_FILL    "
                + errorCode + "具体含义请参考:" + admobErrorcodeUrl);
        mHkAdListener.onAdFailedToLoad(mAdapter, 3);
        break;
    }
  }

  @Override
  public void onAdLeftApplication() {
    if (mHkAdListener == null) return;
    // Leaving the application is reported as a click, the only click signal this forwarder sends.
    mHkAdListener.onAdClicked(mAdapter);
  }

  @Override
  public void onAdOpened() {
    if (mHkAdListener == null) return;
    mHkAdListener.onAdOpened(mAdapter);
  }

  @Override
  public void onAdLoaded() {
    if (mHkAdListener == null) return;
    mHkAdListener.onAdLoaded(mAdapter);
  }
}
