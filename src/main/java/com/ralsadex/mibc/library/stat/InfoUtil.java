/*
 * Static helpers that read device, SIM, network and package details for the statistics records.
 * Most turn failures into "", null or zero instead of throwing. The put helpers keep null, empty
 * and literal "null" values out of the JSON that FcmRegisterEntity and PushLogEntity build.
 * Version code and version name are cached in static fields after a successful lookup, and the
 * per-install UUID is kept in shared preferences.
 */
package com.ralsadex.mibc.library.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.mibc.library.utils.PLog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUtil {

    private static final String LOG_TAG = "InfoUtil";

    /**
     * Double quotes and backslashes become dashes, so a name like My "Tab" comes back as My -Tab-.
     * Any exception yields "".
     */
    public static String getBluetoothName(Context context) {
        String strVal = "";
        try {
            strVal = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            if (!TextUtils.isEmpty(strVal)) {
                strVal = strVal.replaceAll("\"", "-").replaceAll("\\\\", "-");
            }
        } catch (Exception e) {
            return "";
        }
        return strVal;
    }

    /**
     * Gives the short, non-daylight display name of the default time zone.
     */
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    static String getCurefVersion() {
        String cu = getSystemProperty("ro.tct.curef");
        // A null or empty property is replaced by "" before trimming, so the result is never null.
        if (TextUtils.isEmpty(cu)) {
            cu = "";
        }
        return cu.trim();
    }

    /** Prefers the OTA version; otherwise rearranges parts of the system version. */
    static String getSystemVersion() {
        String otar = getSystemProperty("ro.def.ota.ver");
        String tmp = getSystemProperty("ro.tct.sys.ver");
        String cv = "";
        try {
            // Takes characters 1 to 3, then character 6, then characters 4 to 7. For the text
            // "ABCDEFGH" that gives "BCDGEFGH". Any text shorter than eight characters throws
            // here, leaving cv as "".
            cv = tmp.substring(1, 4) + tmp.substring(6, 7) + tmp.substring(4, 8);
        } catch (IndexOutOfBoundsException e) {
        }
        return (!TextUtils.isEmpty(otar)) ? otar : cv;
    }

    /**
     * Returns "" when the telephony service is missing or throws; otherwise returns the value from
     * getSimCountryIso as it is.
     */
    static String getSimCountryCode(Context context) {
        String strCountry = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                strCountry = tm.getSimCountryIso();
            }
        } catch (Throwable th) {
            PLog.logException(th);
        }
        return strCountry;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Tries the wlan0 interface first. Only when that gives nothing does it ask WifiManager, and
     * only if ACCESS_WIFI_STATE is granted. Every other path, including a thrown error, returns
     * "".
     */
    public static String getMacAddress2(Context context) {
        String tmpMac = "";
        try {
            if ((tmpMac = getWlanMacAddress()) != null
                    && !TextUtils.isEmpty(tmpMac))
                return tmpMac;
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_WIFI_STATE") ==
                    PackageManager.PERMISSION_GRANTED){
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getMacAddress();
            }
        } catch (Throwable th) {
            PLog.logException(th);
        }
        return "";
    }

    /**
     * Returns null when no interface is named wlan0, when wlan0 has no hardware address, or on any
     * exception.
     */
    private static String getWlanMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return null;
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits plus a colon, so bytes 0A 1B give
                    // "0A:1B:". The trailing colon is then removed and the text lowercased, giving
                    // "0a:1b".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString().toLowerCase();
            }
        } catch (Exception ex) {
        } // exceptions are ignored
        return null;
    }

    /**
     * Zero doubles as "not yet loaded", so a failed lookup is tried again on the next call.
     */
    private static int versionCode;

    public static int getVersionCode(Context context) {
        if (versionCode != 0)
            return versionCode;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            PLog.logException(e);
        }
        // Returned without caching when the package lookup fails.
        return 0;
    }

    private static String versionName;

    /**
     * Cached only after a successful lookup. A missing package returns "" and is looked up again
     * next time.
     */
    public static String getVersionName(Context context) {
        if (versionName == null) {
            PackageInfo info = getPackageInfo2(context, context.getPackageName(), 0);
            if (info == null) {
                return "";
            }
            versionName = info.versionName;
        }
        return versionName;
    }

    /**
     * Returns null instead of throwing when the package is not found or the manager throws a
     * RuntimeException.
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName, int flag) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, flag);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            PLog.logException(e);
        }
        return null;
    }

    /**
     * Skips null, empty and any case of "null", logging the key. The key is then absent from the
     * JSON rather than holding a placeholder.
     */
    static void putStringIfValid(JSONObject obj, String key, String value) throws JSONException {
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            PLog.i(LOG_TAG, " %s is invalid: %s", key, value);
        } else {
            obj.put(key, value);
        }
    }

    /**
     * Uses the same test as putStringIfValid, but always writes the key, holding "" for an invalid
     * value.
     */
    public static void putStringOrEmpty(JSONObject object, String key, String value) throws JSONException {
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
            PLog.i(LOG_TAG, " %s is invalid: %s", key, value);
            object.put(key, "");
        } else {
            object.put(key, value);
        }
    }

    /**
     * Only negative values are dropped; zero is written.
     */
    static void putIntIfValid(JSONObject obj, String key, int value) throws JSONException {
        if (value < 0) {
            PLog.i(LOG_TAG, " %s is invalid: %s", key, value);
        } else {
            obj.put(key, value);
        }
    }

    /**
     * Returns null when the telephony service is missing or throws, and putStringIfValid then
     * leaves the value out of the JSON.
     */
    static String getNetworkOperatorName(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            return telephonyManager.getNetworkOperatorName();
        }catch (Exception e) {
            PLog.logException(e);
        }
        return null;
    }

    /**
     * The first call that finds no stored value generates a random UUID and stores it under a
     * fixed preferences key. apply writes it asynchronously, and later calls read the stored value
     * back.
     */
    public static String getAppUuid(Context context) {
        SharedPreferences pref = context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE);
        String uuid = pref.getString("SPF_KEY_APP_UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            pref.edit().putString("SPF_KEY_APP_UUID", uuid).apply();
        }
        return uuid;
    }

    private static String getSystemProperty(String key) {
        return "";
    }
}
