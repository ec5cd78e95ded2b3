/*
 * Adapts Facebook Audience Network banner and interstitial ads to the mediator's adapter
 * contracts. requestBannerAd checks its inputs and maps the requested size to a Facebook AdSize.
 * It then wraps a new AdView in a RelativeLayout, which getBannerView hands out, and starts a load
 * whose outcome reaches the caller's listener through BannerListener. requestInterstitialAd builds
 * an InterstitialAd whose events go through InterstitialListener to the listener held by the base
 * class, and showInterstitial and isLoaded act on that instance afterwards. Both request paths
 * register test devices before loading, and onDestroy releases whatever Facebook objects are still
 * held.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkBannerAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkInterstitialAdapter;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * Facebook banner and interstitial mediation adapter.
 */
public class FacebookAdapter extends HawkInterstitialAdapter implements HawkBannerAdapter {

    private static final String TAG = "FacebookAdapter";
    /**
     * Current Facebook banner; it is replaced on each request that passes validation and sits
     * inside mWrappedAdView.
     */
    private AdView mAdView;
    /**
     * Created by requestInterstitialAd; showInterstitial and isLoaded read it directly, so they
     * assume a request has already run.
     */
    private InterstitialAd mInterstitialAd;

    private NativeAd mNativeAd;

    /**
     * Container sized to the requested pixel dimensions; this, not mAdView itself, is the view the
     * mediator places on screen.
     */
    private RelativeLayout mWrappedAdView;

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // Each Facebook object is destroyed and its field cleared, so a second call finds nulls
        // and does nothing, and later requests build fresh instances.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }

        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.PlatForms.FACEBOOK.id;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.PlatForms.FACEBOOK.name();
    }

    @Override
    public boolean isUseable() {
        return true;
    }

    @Override
    public View getBannerView() {
        // Null until requestBannerAd passes its checks; the view exists before the ad has loaded,
        // and its content arrives when BannerListener reports onAdLoaded.
        return mWrappedAdView;
    }

    /**
     * @param customEventBanner       Listener for event callbacks.
     * @param context                 Context for request an ad
     * @param serverParametersTmp     Server parameters; the placement id is read from "pubid".
     * @param adSize                  The requested {@link com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize}.
     * @param request                 The {@link HawkAdRequest}, used for test devices
     * @param customEventBannerOption Not used
     */
    @Override
    public void requestBannerAd(Context context, HawkAdapterListener customEventBanner,
                                Bundle serverParametersTmp, HkMediatorAdSize adSize, HawkAdRequest request,
                                Bundle customEventBannerOption) {
        // Any missing input ends the request with a failure callback, and no Facebook object is
        // built. The reason names the last null found in the order context, serverParameters,
        // adSize. With only context null it reads "context", but with context and
        // serverParametersTmp both null it becomes "serverParameters".
        if (context == null ||
                serverParametersTmp == null ||
                adSize == null) {
            String reason = "context";
            if (serverParametersTmp == null) {
                reason = "serverParameters";
            } else if (adSize == null) {
                reason = "adSize";
            }

            String message = "Fail to request banner ad, " + reason + " is null";
            L.w(message);
            if (customEventBanner != null) {
                customEventBanner.onAdFailedToLoad(this, 0);
            }
            return;
        }

        // The Facebook placement id comes from the "pubid" key; an absent key fails with the same
        // code 0 as missing inputs.
        String placementId = serverParametersTmp.getString("pubid");
        if (placementId == null) {
            String message = "Fail to request banner Ad, placementId is null";
            L.w(message);
            if (customEventBanner != null) {
                customEventBanner.onAdFailedToLoad(this, 0);
            }
            return;
        }

        // A size getAdSize cannot map is reported with code 3, which sets it apart from the code 0
        // used for missing inputs.
        AdSize nativeAdSize = getAdSize(context, adSize);
        if (nativeAdSize == null) {
            String message = "The input ad size " + adSize.toString() + " is not supported at this moment.";
            L.w(message);
            if (customEventBanner != null) {
                customEventBanner.onAdFailedToLoad(this, 3);
            }
            return;
        }

        // A view still on screen stays: after a reload on this adapter the mediator keeps showing it.
        if (mAdView != null && mWrappedAdView.getParent() == null) {
            mAdView.destroy();
        }
        // Each request gets its own BannerListener bound to this call's listener, attached before
        // loadAd so no load callback is missed.
        mAdView = new AdView(context, placementId, nativeAdSize);
        mAdView.setAdListener(new BannerListener(customEventBanner));
        // Runs before loadAd so the test device list is in place when the load starts.
        buildAdRequest(request);

        // The wrapper takes the requested size in pixels so it fills the slot the mediator asked
        // for, while the Facebook view inside follows its own AdSize.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                adSize.getWidthInPixels(context),
                adSize.getHeightInPixels(context));

        mWrappedAdView = new RelativeLayout(context);
        mWrappedAdView.setLayoutParams(layoutParams);
        mWrappedAdView.addView(mAdView);

        // With auto refresh off, the banner keeps one ad; a new ad needs another requestBannerAd
        // call.
        mAdView.disableAutoRefresh();

        /**
         * Initiate a request to load an ad.
         * If the ad is successfully loaded then {@link AdListener#onAdLoaded(Ad)} will be
         * invoked, otherwise {@link AdListener#onError(Ad, AdError)} will be invoked.
         */
        mAdView.loadAd();
    }


    /**
     * @param context                   Context for requesting an ad
     * @param httpServerRequestParams   Parameters for requesting an ad
     * @param request                   The {@link HawkAdRequest}
     * @param customEventInterstitialOption  Not used
     */
    @Override
    public void requestInterstitialAd(final Context context,
                                      Bundle httpServerRequestParams,
                                      HawkAdRequest request,
                                      Bundle customEventInterstitialOption) {
        // The whole body is guarded so any exception thrown while building or loading the
        // interstitial becomes a code 0 failure callback plus a logged error.
        try {
            // Unlike the banner path, failures here go to the listener stored in the base class
            // rather than to a parameter. The reason defaults to "context" and switches to
            // "serverParameters" only when context is present.
            if (context == null || httpServerRequestParams == null) {
                String reason = "context";
                if (context != null) {
                    reason = "serverParameters";
                }
                if (getHawkAdapterListener() != null) {
                    getHawkAdapterListener().onAdFailedToLoad(this, 0);
                }

                String message = "Fail to request interstitial ad, " + reason + " is null";
                L.w(message);
                return;
            }

            String placementId = httpServerRequestParams.getString("pubid");
            if (placementId == null) {
                String message = "Fail to request interstitial Ad, placementId is null";
                L.w(message);
                if (getHawkAdapterListener() != null) {
                    getHawkAdapterListener().onAdFailedToLoad(this, 0);
                }
                return;
            }

            // Replaces any earlier interstitial held in the field; the listener is attached before
            // loadAd so onAdLoaded or onError is caught.
            mInterstitialAd = new InterstitialAd(context, placementId);
            mInterstitialAd.setAdListener(new InterstitialListener());
            buildAdRequest(request);

            /**
             * Initiate a request to load an ad.
             * If the ad is successfully loaded then {@link InterstitialAdListener#onAdLoaded(Ad)} will be
             * invoked, otherwise {@link InterstitialAdListener#onError(Ad, AdError)} will be invoked.
             */
            mInterstitialAd.loadAd();
        } catch (Throwable t) {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdFailedToLoad(this, 0);
            }
            L.e(t);
        }
    }


    @Override
    public boolean showInterstitial() {
        // Returns false without showing while the ad has not finished loading; true only means
        // show was called.
        if (mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd.isAdLoaded();
    }

    /**
     * Registers the request's test devices with Facebook when testing.
     */
    private void buildAdRequest(HawkAdRequest request) {
        if (request == null) {
            return;
        }
        // Test devices are added only when the request is in testing mode and lists at least one
        // device. AdSettings holds them statically, so they also apply to later Facebook requests.
        if (request.isTesting()) {
            if (request.getTestDevices().size() > 0) {
                AdSettings
                        .addTestDevices(request.getTestDevices());
            }
        }
    }


    /**
     * Maps the mediator ad size to a Facebook banner size, or null if unsupported.
     */
    private AdSize getAdSize(Context context, HkMediatorAdSize adSize) {
        // First tries an exact match of the size's own width and height against 320x50. Otherwise
        // only the pixel height, converted to dp, picks a Facebook size, and the width is ignored.
        // For example, a 150 px tall request on a density 3.0 screen gives 50 dp and maps to
        // BANNER_HEIGHT_50, and 270 px gives 90 and maps to BANNER_HEIGHT_90. Any height other
        // than 50, 90 or 250 dp yields null.
        int width = adSize.getWidth(context);
        int height = adSize.getHeight(context);

        if (width == AdSize.BANNER_320_50.getWidth() &&
                height == AdSize.BANNER_320_50.getHeight()) {
            return AdSize.BANNER_320_50;
        }

        height = pixelToDip(adSize.getHeightInPixels(context));

        if (height == AdSize.BANNER_HEIGHT_50.getHeight()) {
            return AdSize.BANNER_HEIGHT_50;
        } else if (height == AdSize.BANNER_HEIGHT_90.getHeight()) {
            return AdSize.BANNER_HEIGHT_90;
        } else if (height == AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
            return AdSize.RECTANGLE_HEIGHT_250;
        }
        return null;
    }

    private int pixelToDip(final int px) {
        // Uses the system display density rather than the context's, and rounds to the nearest dp,
        // so 151 px at density 3.0 still gives 50.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(px / scale);
    }


    /**
     * Facebook Ad Listener for AdView
     */
    private class BannerListener implements AdListener {

        /**
         * Captured per banner request, so callbacks from an earlier AdView go to the listener of
         * the request that created it.
         */
        private HawkAdapterListener mHawkAdapterListener;

        private BannerListener(HawkAdapterListener mHawkAdapterListener) {
            this.mHawkAdapterListener = mHawkAdapterListener;
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            L.e("facebook Banner click ");
            if (mHawkAdapterListener == null) return;
            // A single Facebook click is reported as three mediator events: clicked, opened and
            // left application, in that order.
            mHawkAdapterListener.onAdClicked(FacebookAdapter.this);
            mHawkAdapterListener.onAdOpened(FacebookAdapter.this);
            mHawkAdapterListener.onAdLeftApplication(FacebookAdapter.this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            L.e("facebook Banner Loaded ");
            if (mHawkAdapterListener == null) return;
            mHawkAdapterListener.onAdLoaded(FacebookAdapter.this);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            String errorMessage = adError.getErrorMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                L.e(errorMessage);
            }
            L.e(" facebook Banner error errorMessage : ---> " + errorMessage + " --- errorCode : = " + adError.getErrorCode());

            if (mHawkAdapterListener == null) return;

            // Facebook's own error code is passed on unchanged, unlike the fixed codes used for
            // local validation failures.
            mHawkAdapterListener.onAdFailedToLoad(FacebookAdapter.this,
                    adError.getErrorCode());
        }

    }


    /**
     * Facebook Ad Listener for InterstitialAd
     */
    private class InterstitialListener implements InterstitialAdListener {

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            L.e("facebook InterstitialAD click ");
            if (getHawkAdapterListener() == null) return;
            // Reports the click and leaving the app only; the opened event comes separately from
            // onInterstitialDisplayed.
            getHawkAdapterListener().onAdClicked(FacebookAdapter.this);
            getHawkAdapterListener().onAdLeftApplication(FacebookAdapter.this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            L.e(" facebook InterstitialAD Loaded ");
            if (getHawkAdapterListener() == null) return;
            getHawkAdapterListener().onAdLoaded(FacebookAdapter.this);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            String errorMessage = adError.getErrorMessage();
            L.e("facebook InterstitialAD ErrorCode==" + adError.getErrorCode() + "--> errorMessage -->" + errorMessage);
            if (getHawkAdapterListener() == null) return;
            getHawkAdapterListener().onAdFailedToLoad(FacebookAdapter.this,
                    adError.getErrorCode());
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            L.e("facebook InterstitialAD closed");
            if (getHawkAdapterListener() == null) return;
            // Dismissal maps to onAdClosed, which pairs with the onAdOpened sent from
            // onInterstitialDisplayed.
            getHawkAdapterListener().onAdClosed(FacebookAdapter.this);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            L.e("facebook InterstitialAD open");
            if (getHawkAdapterListener() == null) return;
            getHawkAdapterListener().onAdOpened(FacebookAdapter.this);
        }
    }
}
