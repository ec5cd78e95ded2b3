/*
 * Abstract interstitial adapter that holds the listener for its results. The field is private, so
 * subclasses reach it only through getHawkAdapterListener, which returns null until
 * setHawkAdapterListener runs. Requesting, the loaded check and showing are left to subclasses.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;

public abstract class HawkInterstitialAdapter implements BaseAdAdapter  {

    private HawkAdapterListener mHawkAdapterListener ;

    public HawkAdapterListener getHawkAdapterListener() {
        return mHawkAdapterListener;
    }

    public void setHawkAdapterListener(HawkAdapterListener hawkAdapterListener) {
        this.mHawkAdapterListener = hawkAdapterListener;
    }

    public abstract void requestInterstitialAd(Context context, Bundle info, HawkAdRequest mediatorAdRequest, Bundle extras);

    public abstract boolean isLoaded();

    public abstract boolean showInterstitial();
}
