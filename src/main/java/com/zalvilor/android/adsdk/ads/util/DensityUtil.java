/*
 * Reads the display metrics of the context's resources for screen size and density, and converts
 * between pixels and dp, rounding to the nearest whole number.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp/px conversions.
 */
public class DensityUtil {

    public static int px2dip(Context context, int px) {
        // Adding 0.5 before truncating rounds to the nearest value for non-negative input. For
        // example, 1920 px at density 2.75 is 698.18, which gives 698 dp.
        return (int) (px / getScreenDensity(context) + 0.5f);
    }

    public static int dip2px(Context context, int dip) {
        return (int) (dip * getScreenDensity(context) + 0.5f);
    }

    /** The smart banner height: 32dp on screens up to 400dp high, 50dp up to 720dp, else 90dp. */
    public static int autoHeightInPixels(Context context) {
        // Continuing that example, 698 dp is at most 720, so the height is 50 dp, which is 50 ×
        // 2.75 + 0.5 = 138 px.
        int heightDip = px2dip(context, getScreenHeightInPixels(context));
        return dip2px(context, heightDip <= 400 ? 32 : heightDip <= 720 ? 50 : 90);
    }

    public static int getScreenWidthInPixels(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeightInPixels(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
