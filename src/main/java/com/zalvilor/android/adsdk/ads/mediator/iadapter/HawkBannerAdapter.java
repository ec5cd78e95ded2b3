/*
 * Banner adapter contract: one call hands over context, listener, position info, size, request and
 * extras, and getBannerView returns the banner view.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;

public interface HawkBannerAdapter extends BaseAdAdapter{

    void requestBannerAd(Context context, HawkAdapterListener adapterListener, Bundle info, HkMediatorAdSize adSize, HawkAdRequest mediatorAdRequest, Bundle extras);

    View getBannerView();

}
