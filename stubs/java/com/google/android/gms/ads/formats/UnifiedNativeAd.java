// Stand-in for Google Mobile Ads (play-services-ads, not served): only the members this app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

/** A native ad: texts naming its unit and a placeholder icon; clicks go to the loader's listener. */
public class UnifiedNativeAd extends NativeAd {
    private final String unitId;
    private AdListener adListener;

    public UnifiedNativeAd(String unitId, AdListener adListener) {
        this.unitId = unitId;
        this.adListener = adListener;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public String getHeadline() {
        return "AdMob ad " + unitId;
    }

    public String getBody() {
        return "A stand-in native ad for unit " + unitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                ColorDrawable icon = new ColorDrawable(0xFF3F51B5);
                icon.setBounds(0, 0, 48, 48);
                return icon;
            }
        };
    }

    /** A click on a bound view: the ad opens its target and the user leaves the app. */
    void performClick() {
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
    }

    public void destroy() {
        adListener = null;
    }
}
