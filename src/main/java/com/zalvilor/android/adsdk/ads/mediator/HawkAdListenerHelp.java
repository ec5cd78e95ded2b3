/*
 * Adapts a HawkAdListener to three callback types: Google's AdListener, HkAdListener and
 * HawkAdapterListener. Each wrapper forwards events to the wrapped listener. Each factory returns
 * null for a null listener, so callers must handle a null wrapper.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import com.google.android.gms.ads.AdListener;
import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;

public class HawkAdListenerHelp {

    public static AdListener warpGoogleAdListener(final HawkAdListener hawkAdListener) {
        if (hawkAdListener == null){
            return null;
        }

        return new AdListener(){
              @Override
            public void onAdClosed() {
                // Each override runs the AdListener base method first, then forwards the event.
                super.onAdClosed();
                hawkAdListener.onAdClosed();
            }
          @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                hawkAdListener.onAdFailedToLoad(errorCode);
            }
          @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                hawkAdListener.onAdLeftApplication();
            }
          @Override
            public void onAdOpened() {
                super.onAdOpened();
                hawkAdListener.onAdOpened();
            }
          @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hawkAdListener.onAdLoaded();
            }
        };
    }

    public static HkAdListener warpTclAdListener(final HawkAdListener hawkAdListener) {

        if (hawkAdListener == null) {
            return null;
        }

        // HkAdListener has no left-application callback, so the wrapped listener never gets
        // onAdLeftApplication from this path.
        return new HkAdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hawkAdListener.onAdLoaded();
            }

            @Override
            public void onAdFailedLoad(int errorCode) {
                super.onAdFailedLoad(errorCode);
                hawkAdListener.onAdFailedToLoad(0);
            }

            @Override
            public void onAdShowed() {
                super.onAdShowed();
            }

            // Clicks are reported to the wrapped listener as onAdOpened.
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                hawkAdListener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                hawkAdListener.onAdClosed();
            }
        };
    }

    public static HawkAdapterListener warpAdListener(final HawkAdListener hawkAdListener) {

        if (hawkAdListener == null) {
            return null;
        }

        return new HawkAdapterListener() {
            @Override
            public void onAdLoaded(BaseAdAdapter adapter) {
                hawkAdListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(BaseAdAdapter adAdapter, int errorCode) {
                hawkAdListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened(BaseAdAdapter adapter) {
                hawkAdListener.onAdOpened();
            }

            @Override
            public void onAdClosed(BaseAdAdapter adapter) {
                hawkAdListener.onAdClosed();
            }

            @Override
            public void onAdLeftApplication(BaseAdAdapter adapter) {
                hawkAdListener.onAdLeftApplication();
            }

            // As in the HkAdListener wrapper, a click is forwarded as onAdOpened, so the wrapped
            // listener cannot tell a click from an open.
            @Override
            public void onAdClicked(BaseAdAdapter adapter) {
                hawkAdListener.onAdOpened();
            }
        };
    }
}
