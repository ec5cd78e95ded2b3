/*
 * Converts a size name string into either the mediator's own size object or the Google Mobile Ads
 * AdSize. Both methods compare the name against the same fixed set of strings and throw
 * IllegalArgumentException when no size is chosen. As a result, a null, unknown or unsupported
 * name never yields null.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import com.google.android.gms.ads.AdSize;

public class HawkAdSizeHelp {

    /**
     * FLUID and SEARCH are recognized but leave adSize null, so both end in the exception, just as
     * an unknown or null name does.
     */
    public static HkMediatorAdSize transformToTclAdSize(String adSizeName) {
        HkMediatorAdSize adSize = null;
        // The literal is the receiver of equals, so a null adSizeName simply matches nothing
        // instead of throwing NullPointerException.
        if ("BANNER".equals(adSizeName)) {
            adSize = HkMediatorAdSize.BANNER;
        } else if ("FLUID".equals(adSizeName)) {
            // no matching size
        } else if ("FULL_BANNER".equals(adSizeName)) {
            adSize = HkMediatorAdSize.FULL_BANNER;
        } else if ("LEADERBOARD".equals(adSizeName)) {
            adSize = HkMediatorAdSize.LEADERBOARD;
        } else if ("MEDIUM_RECTANGLE".equals(adSizeName)) {
            adSize = HkMediatorAdSize.MEDIUM_RECTANGLE;
        } else if ("LARGE_BANNER".equals(adSizeName)) {
            adSize = HkMediatorAdSize.LARGE_BANNER;
        } else if ("SEARCH".equals(adSizeName)) {
            // no matching size
        } else if ("SMART_BANNER".equals(adSizeName)) {
            adSize = HkMediatorAdSize.SMART_BANNER;
        } else if ("WIDE_SKYSCRAPER".equals(adSizeName)) {
            adSize = HkMediatorAdSize.WIDE_SKYSCRAPER;
        }
        if (adSize != null) {
            return adSize;
        } else {
            throw new IllegalArgumentException("adSize is wrong,it must be HawkAdSize");
        }
    }

    /**
     * Unlike transformToTclAdSize, this maps FLUID to a real size. Only SEARCH and unrecognized
     * names throw.
     */
    public static AdSize transformToGoogleAdSize(@HawkAdSize String adSizeName) {
        AdSize adSize = null;
        if ("BANNER".equals(adSizeName)) {
            adSize = AdSize.BANNER;
        } else if ("FLUID".equals(adSizeName)) {
            adSize = AdSize.FLUID;
        } else if ("FULL_BANNER".equals(adSizeName)) {
            adSize = AdSize.FULL_BANNER;
        } else if ("LEADERBOARD".equals(adSizeName)) {
            adSize = AdSize.LEADERBOARD;
        } else if ("MEDIUM_RECTANGLE".equals(adSizeName)) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if ("LARGE_BANNER".equals(adSizeName)) {
            adSize = AdSize.LARGE_BANNER;
        } else if ("SEARCH".equals(adSizeName)) {
            // no matching size
        } else if ("SMART_BANNER".equals(adSizeName)) {
            adSize = AdSize.SMART_BANNER;
        } else if ("WIDE_SKYSCRAPER".equals(adSizeName)) {
            adSize = AdSize.WIDE_SKYSCRAPER;
        }
        if (adSize != null) {
            return adSize;
        } else {
            throw new IllegalArgumentException("adSize is wrong,it must be HawkAdSize");
        }
    }
}
