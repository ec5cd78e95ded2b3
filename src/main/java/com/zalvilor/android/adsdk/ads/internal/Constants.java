package com.zalvilor.android.adsdk.ads.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide SDK state: the config refresh timer flag, the app version code, and the
 * interstitial show limits per unit.
 */
public class Constants {
    public static boolean initTmerTaskStart = false;
    public static int versionCode;
    /** Units whose interstitial was shown, so their next loads are counted. */
    public static Map<String, Boolean> mLimitShowParam = new HashMap<>();
    /** Loads counted per unit since its last show. */
    public static Map<String, Integer> mLimitShowFrequency = new HashMap<>();

    /** Kinds of house ads: an app to install, or content opened in the browser. */
    public enum AdType {
        INSTALL(1), CONTENT(2);

        private final int id;

        AdType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
