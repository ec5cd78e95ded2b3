/*
 * Small helpers: a check for empty text and a check for whether another app is installed.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Utils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** Whether the app with this package is installed; false for a null package. */
    public static boolean isPackageInstall(Context context, String packageName) {
        // A null context or an empty package name also gives false.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks for no extra detail; only the not-found exception matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
