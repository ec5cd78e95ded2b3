// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Loads a native ad of one unit: it answers with a plain ad built from the request. */
public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is ignored and nothing goes over the network; the ad is built from the unit id
     * alone.
     */
    public void loadAd(AdRequest request) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (builder.unitId == null || builder.unitId.isEmpty()) {
                    if (builder.adListener != null) builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else if (builder.unifiedListener != null) {
                    builder.unifiedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.unitId, builder.adListener));
                }
            }
        });
    }

    public static final class Builder {
        private final String unitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private AdListener adListener;

        public Builder(Context context, String unitId) {
            this.unitId = unitId;
        }

        /**
         * Options are dropped here, unlike the real builder, which applies them to the ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.unifiedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
