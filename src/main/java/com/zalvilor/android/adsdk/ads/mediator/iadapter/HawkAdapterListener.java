/*
 * Callbacks through which an adapter reports its load result and later ad events, each passing the
 * adapter itself.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

public interface HawkAdapterListener<T extends BaseAdAdapter> {

    void onAdLoaded(T adapter);

    void onAdFailedToLoad(T adapter, @ErrorCode int errorCode);

    void onAdOpened(T adapter);

    void onAdClosed(T adapter);

    void onAdClicked(T adapter);

    void onAdLeftApplication(T adapter);
}
