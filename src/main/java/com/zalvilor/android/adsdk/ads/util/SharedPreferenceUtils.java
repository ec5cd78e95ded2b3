/*
 * Static helpers that read and write typed values in the single SharedPreferences file "adSdk".
 * Writers do nothing when the context is null and commit with apply. apply updates memory at once
 * and writes to disk in the background. Readers return defValue for absent keys, but a fixed
 * fallback when the context is null. RewardVedioAdTactics reads its placement config from here
 * under the key "space".
 */
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public class SharedPreferenceUtils {
    public static final String SHARED_ID = "adSdk";

    public static void addToSharedPreferences(Context mContext, String key, String value) {
        if (mContext != null) {
            // Only the String writer opens the file with MODE_MULTI_PROCESS; the other methods use
            // mode 0, which is MODE_PRIVATE.
            SharedPreferences mPreferences = mContext.getSharedPreferences(SHARED_ID, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    public static void addToSharedPreferences(Context mContext, String key, int value) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SHARED_ID, 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt(key, value);
            edit.apply();
        }

    }

    public static void addToSharedPreferences(Context mContext, String key, boolean value) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SHARED_ID, 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(key, value);
            edit.apply();
        }
    }

    public static void addToSharedPreferences(Context mContext, String key, long value) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SHARED_ID, 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong(key, value);
            edit.apply();
        }
    }

    /**
     * Removes a single key; cleanSharedPreferences removes them all.
     */
    public static void delToSharedPreferences(Context mContext, String key) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SHARED_ID, 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.remove(key);
            edit.apply();
        }
    }

    /**
     * A null context returns "" rather than defValue.
     */
    public static String getValueOfSharedPreferences(Context mContext, String key, String defValue) {
        if (mContext != null) {
            try {
                SharedPreferences sp = mContext
                        .getSharedPreferences(SHARED_ID, 0);
                return sp.getString(key, defValue);
            } catch (Throwable t) {
                // Any failure, such as the key holding a non-String value, is logged and falls
                // through to return an empty string.
                L.e(t);
            }
        }
        return "";
    }

    /**
     * Synchronized on the class, unlike the other readers. A null context gives false whatever
     * defValue is.
     */
    public synchronized static boolean getValueOfSharedPreferences(Context mContext, String key, boolean defValue) {
        if (mContext != null) {
            SharedPreferences sp = mContext
                    .getSharedPreferences(SHARED_ID, 0);
            return sp.getBoolean(key, defValue);
        }
        return false;
    }

    public static int getValueOfSharedPreferences(Context mContext, String key, int defValue) {
        if (mContext != null) {
            SharedPreferences sp = mContext
                    .getSharedPreferences(SHARED_ID, 0);
            return sp.getInt(key, defValue);
        }
        // Returns -1 for a null context, even when defValue differs.
        return -1;
    }

    public static long getValueOfSharedPreferences(Context mContext, String key, long defValue) {
        if (mContext != null) {
            SharedPreferences sp = mContext
                    .getSharedPreferences(SHARED_ID, 0);
            return sp.getLong(key, defValue);
        }

        return -1;
    }

    public static Set<String> getValueOfSharedPreferences(Context mContext, String key, Set<String> defValues) {
        if (mContext != null) {
            SharedPreferences sp = mContext
                    .getSharedPreferences(SHARED_ID, 0);
            // getStringSet exists only from API 11, so older devices and a null context both get
            // null.
            if (Build.VERSION.SDK_INT > 10) {
                return sp.getStringSet(key, defValues);
            }
        }
        return null;
    }

    public static void cleanSharedPreferences(Context mContext) {
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences(SHARED_ID, 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.clear();
            edit.apply();
        }
    }


    /**
     * 是否已保存初始化配置
     */
    public static boolean getInitConfig(Context context) {
        // True only after true was stored under is_init_config; an absent key gives false.
        if (context != null) {
            return SharedPreferenceUtils.getValueOfSharedPreferences(context, "is_init_config", false);
        } else {
            return false;
        }
    }

}
