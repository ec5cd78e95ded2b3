/*
 * Answers connectivity questions from ConnectivityManager's active network, and from
 * TelephonyManager for the operator name. Errors from the system services are logged and treated
 * as no network, so each method returns a value instead of throwing.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The state of the device's network connection.
 */
public class NetWorkUtil {
    /**
     * The classes that getNetworkClass returns. Any connected network that isn't Wi-Fi is 2G, 4G
     * or otherwise 3G.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    public static boolean IsNetWorkEnable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network, or one that isn't connected yet, counts as disabled.
        return info != null && info.isConnected();
    }

    /** The mobile operator's name, else the connection's extra info (e.g. the APN), else "NIL". */
    public static String getNetExtraInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A non-empty operator name wins. If reading it fails, the failure is logged and the
            // network's extra info is tried next.
            if (tm != null && !TextUtils.isEmpty(tm.getNetworkOperatorName())) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            L.e(e);
        }
        NetworkInfo info = activeNetwork(context);
        return info != null && !TextUtils.isEmpty(info.getExtraInfo()) ? info.getExtraInfo() : "NIL";
    }

    public static int getNetworkClass(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected network that isn't Wi-Fi goes through the subtype switch below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            // Every subtype not listed, including unknown ones and anything newer than LTE, is
            // reported as 3G.
            default:
                return NETWORK_3G;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service, or an exception such as a denied permission, gives null.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            L.e(e);
            return null;
        }
    }
}
