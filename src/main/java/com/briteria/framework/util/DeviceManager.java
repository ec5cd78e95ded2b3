/*
 * Screen helpers that read a Context's resources: dp-to-pixel conversion, the status bar height
 * and the layout direction.
 */
package com.briteria.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import java.util.Locale;

public final class DeviceManager {

    private DeviceManager() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5,
        // which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The system status bar height in pixels, 0 when the system does not give it.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isRtl(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Configuration carries a layout direction from API 17 on; older systems fall back to the
        // direction of the default locale.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            return config.getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
        }
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
