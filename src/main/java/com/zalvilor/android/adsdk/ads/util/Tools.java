/*
 * Static helpers for an advertising SDK that read device, app, network and locale details and turn
 * them into request parameters, and that open app-store or browser pages. Most getters fall back
 * to the string "NIL" when a value is empty or cannot be read, so callers get a non-empty value in
 * most cases. A persistent id is built once from a random per-process UUID, the Android ID, the
 * serial number and an advertising ID that a background thread fills in later. getDefaultParams
 * caches a flat map after its first call. getRepoBaseJson builds a shared JSON base once under a
 * lock, refreshes its changeable fields on every call and hands each caller a copy.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.mediation.AdvertisingIdHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    /**
     * Random value generated once per class load, so it differs between process runs; it becomes
     * the first part of the stored id.
     */
    private static String uuid;
    /**
     * Starts empty and is written by the background thread in getAdvertisingID; saveUid reads
     * whatever value it holds at that moment.
     */
    private static String advertisingId = "";
    /**
     * Lazily built JSON base shared by all callers; guarded by lock and published only once fully
     * built.
     */
    private static JSONObject baseJson;

    /**
     * Monitor used by getRepoBaseJson both for the one-time build and for refreshing fields on the
     * shared object.
     */
    private static final String lock = "lock";

    static {
        uuid = UUID.randomUUID().toString();
    }

    public static String getPhoneUA() {
        return !TextUtils.isEmpty(android.os.Build.MODEL) ? android.os.Build.MODEL
                : "NIL";
    }

    public static String getBrand() {
        return !TextUtils.isEmpty(android.os.Build.BRAND) ? android.os.Build.BRAND
                : "NIL";
    }

    public static String getProduct() {
        return !TextUtils.isEmpty(android.os.Build.MANUFACTURER) ? android.os.Build.MANUFACTURER
                : "NIL";
    }

    // 获取国家ID
    public static String getCountryID() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 获取国家名称
     */
    public static String getCountryName() {
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * 获取手机型号
     */
    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取Android版本
     */
    public static String getSystemVersion() {
        return !TextUtils.isEmpty(android.os.Build.VERSION.RELEASE) ? android.os.Build.VERSION.RELEASE
                : "NIL";
    }

    /**
     * 获取接入点名称
     */
    public static String getAccessInfo(Context mContext) {
        String accessPoint = "NIL";
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable()) {
                accessPoint = ni.getExtraInfo();
            }
        } catch (SecurityException e) {
            L.e(e, "get accessinfo error");
        }
        return accessPoint;
    }

    /**
     * Returns the persisted id from preferences and builds it only when none is stored. A new id
     * is saved straight away, then an advertising-ID lookup is started that re-saves it, so the
     * first stored value ends with an empty advertising-ID slot, e.g. "uuid,androidid,serial,".
     */
    public static String getUid(Context mContext) {
        String uniqueid = SharedPreferenceUtils.getValueOfSharedPreferences(
                mContext, "unique_id", "");
        if (uniqueid == null || "".equals(uniqueid)) {
            uniqueid = saveUid(mContext);
            // The return value is ignored here; the lookup only rewrites the stored id later from
            // its own thread.
            getAdvertisingID(mContext);
        }
        if (TextUtils.isEmpty(uniqueid)) {
            uniqueid = "NIL";
        }
        return uniqueid;
    }

    /**
     * Joins four parts with commas in a fixed order and overwrites "unique_id" each time it runs.
     * Within one process the uuid part stays the same, so the re-save from the advertising thread
     * keeps the first three parts and fills in the last.
     */
    private static String saveUid(Context mContext) {
        StringBuffer uids = new StringBuffer();
        uids.append(uuid).append(",");
        uids.append(getAndroidID(mContext)).append(",");
        uids.append(getSerialNum()).append(",");
        uids.append(advertisingId);
        String uniqueid = uids.toString();
        SharedPreferenceUtils.addToSharedPreferences(mContext,
                "unique_id", uniqueid);
        return uniqueid;
    }

    /**
     * Returns the current advertisingId right away, before the thread has finished, so the first
     * call usually returns the empty string. The blocking Play services lookup runs on a new
     * thread, which then stores the ID and calls saveUid again.
     */
    private static String getAdvertisingID(final Context context) {
        try {
            Thread ad = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        advertisingId = adInfo.getId();
                        saveUid(context);
                    } catch (Exception e) {
                        L.e(e, "can not find ad advertisingId");
                    }
                }
            });
            ad.start();
        } catch (Exception e) {
            // Fallback when the thread cannot be created or started: asks the helper to fetch the
            // ID asynchronously and takes whatever value it already holds.
            AdvertisingIdHelper.getInstance(context).asyncGetGAId();
            advertisingId = AdvertisingIdHelper.getInstance(context).getGAId();
            L.e(e, "can not find ad advertisingId");
        }
        return advertisingId;

    }

    public static String getDeviceId(Context mContext) {

        if (TextUtils.isEmpty("NIL")) {
            return "NIL";
        }

        return "NIL";
    }

    /**
     * 获取 android id
     */
    public static String getAndroidID(Context mContext) {
        String androidid = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidid)) {
            return "";
        }

        if (TextUtils.isEmpty(androidid)) {
            androidid = "NIL";
        }

        return androidid;
    }

    /**
     * Reads the "ro.serialno" system property through reflection on the hidden
     * SystemProperties.get(key, default). A missing property yields "unknown"; "NIL" appears only
     * when the result is empty or reflection throws.
     */
    public static String getSerialNum() {
        String serialnum = "";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", new Class[]{String.class,
                    String.class});
            // The method is static, so the receiver passed to invoke is ignored.
            serialnum = (String) method.invoke(cls, new Object[]{
                    "ro.serialno", "unknown"});
        } catch (Exception e) {
            L.e(e, "get serialno error");
        }
        if (TextUtils.isEmpty(serialnum)) {
            serialnum = "NIL";
        }
        return serialnum;
    }

    /**
     * Joins the version name and version code, e.g. name "1.2" and code 5 give "1.2.5"; returns
     * "0" if the package lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName + "." + pi.versionCode;
        } catch (Exception e) {
            L.e(e, "get versionName error");
        }

        if (TextUtils.isEmpty(versionName)) {
            versionName = "NIL";
        }

        return versionName;
    }

    /**
     * Loads the app's label from its own package info and falls back to "NIL" if the lookup throws
     * or the label is empty.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appName = pi.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
        } catch (Exception e) {
            L.e(e, "get appName error");
        }
        if (TextUtils.isEmpty(appName)) {
            appName = "NIL";
        }
        return appName;
    }

    /**
     * 获取本地IP
     */
    public static String getLocalIpAddress() {
        // Walks every address on every interface and keeps the last non-loopback one, which may be
        // an IPv4 or IPv6 address; "NIL" when none is found or enumeration fails.
        String ip = "";
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            L.e(ex, "get local IP address error");
        }
        if (TextUtils.isEmpty(ip)) {
            ip = "NIL";
        }
        return ip;
    }

    /**
     * 判断设备是否已Root
     */
    public static boolean isRoot() {
        // Counts a su binary only if it both exists and is marked executable, checked in two fixed
        // system paths.
        if (new File("/system/bin/su").exists() && isExecutable("/system/bin/su")) {
            return true;
        }
        if (new File("/system/xbin/su").exists() && isExecutable("/system/xbin/su")) {
            return true;
        }
        return false;
    }

    /**
     * Runs "ls -l" on the path and inspects the permission string on the first output line; the
     * process is destroyed in finally whatever the outcome.
     */
    private static boolean isExecutable(String filePath) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // 获取返回内容
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                // In a listing such as "-rwsr-xr-x", index 3 is the owner-execute slot, where 's'
                // (setuid) or 'x' both mean executable; lines shorter than four characters are
                // rejected first.
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            L.e(e, "get root info error");
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

    /**
     * 获取时区
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = java.util.TimeZone.getDefault();
        // Uses the raw offset, which excludes daylight saving, so the result stays the same across
        // the year.
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    /**
     * Formats a millisecond offset as sign, hours and minutes. For -18000000 ms: -300 minutes,
     * sign '-', then 300 gives 5 hours and 0 minutes, producing "GMT-05:00"; for 19800000 ms it
     * gives "GMT+05:30".
     */
    private static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        // Integer division drops any seconds part of the offset.
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Left-pads with zeros up to count digits and never truncates: count 2 turns 5 into "05",
     * leaves 12 as "12" and 123 as "123".
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }


    /**
     * Cache for getDefaultParams; the same map instance is returned to every caller, so changes
     * made by a caller are seen by later callers.
     */
    private static Map<String, String> finalDefaultParams;

    /**
     * Default parameters for an advertising request, cached after the first call.
     */
    public static Map<String, String> getDefaultParams(Context context) {
        long start = System.currentTimeMillis();
        // A non-empty cached map is returned as is, so values such as netOper, accPoint and
        // landscape keep the values from the first call.
        if (finalDefaultParams != null && finalDefaultParams.size() > 0) {
            return finalDefaultParams;
        }
        Map<String, String> defaultParams = new HashMap<String, String>();
        try {
            defaultParams.put("uid", getUid(context));
            defaultParams.put("brand", getBrand());
            // Manufacturer and model joined with an underscore, each already defaulted to "NIL"
            // when empty.
            defaultParams.put("model", getProduct() + "_" + getPhoneUA());
            defaultParams.put("osVer", Tools.getSystemVersion());
            defaultParams.put("dev", BuildConfig.DEBUG ? "1" : "0");
            defaultParams.put("sdkType", "1");
            defaultParams.put("sdkVer", "1.2.5");
            defaultParams.put("netOper", NetWorkUtil.getNetExtraInfo(context));
            defaultParams.put("accPoint", String.valueOf(NetWorkUtil.getNetworkClass(context)));
            defaultParams.put("scrnW", String.valueOf(DensityUtil.getScreenWidthInPixels(context)));
            defaultParams.put("scrnH", String.valueOf(DensityUtil.getScreenHeightInPixels(context)));
            defaultParams.put("density", String.valueOf(DensityUtil.getScreenDensity(context)));
            // Stores the raw orientation constant (1 for portrait, 2 for landscape), unlike
            // getRepoBaseJson, which stores 1 for portrait and 0 otherwise.
            defaultParams.put("landscape", String.valueOf(context.getResources().getConfiguration().orientation));
            defaultParams.put("crack", "0");
            final String bundleId = context.getPackageName();
            defaultParams.put("bundleId", TextUtils.isEmpty(bundleId) ? "NIL" : bundleId);
            defaultParams.put("appName", Tools.getAppName(context));
            defaultParams.put("timezone", Tools.getCurrentTimeZone());
            defaultParams.put("language", context.getResources().getConfiguration().locale.getLanguage());
            defaultParams.put("fuseAppVer", Tools.getVersionName(context));
            L.d("addDefaultParams spend time : " + (System.currentTimeMillis() - start));
        } catch (Throwable e) {
            L.e(e);
        }
        // Assigned even after a Throwable, so a partly filled map is cached if any entries were
        // added before the failure.
        finalDefaultParams = defaultParams;
        return defaultParams;
    }


    /**
     * Builds a multi-line human-readable report of build fields, network class, locale, IP and
     * screen size, one "label value" pair per line.
     */
    public static String getDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("主板： " + Build.BOARD);
        sb.append("\n" + "系统启动程序版本号： " + Build.BOOTLOADER);
        sb.append("\n" + "系统定制商： " + Build.BRAND);
        sb.append("\n" + "设置参数： " + Build.DEVICE);
        sb.append("\n" + "显示屏参数：" + Build.DISPLAY);
        sb.append("\n" + "硬件识别码： " + Build.FINGERPRINT);
        sb.append("\n" + "硬件名称： " + Build.HARDWARE);
        sb.append("\n" + "HOST: " + Build.HOST);
        sb.append("\n" + "Build.ID);" + Build.ID);
        sb.append("\n" + "硬件制造商： " + Build.MANUFACTURER);
        sb.append("\n" + "版本： " + Build.MODEL);
        sb.append("\n" + "硬件序列号： " + Build.SERIAL);
        sb.append("\n" + "手机制造商： " + Build.PRODUCT);
        sb.append("\n" + "描述Build的标签： " + Build.TAGS);
        sb.append("\n" + "TIME: " + Build.TIME);
        sb.append("\n" + "builder类型" + Build.TYPE);
        sb.append("\n" + "USER: " + Build.USER);

        sb.append("\n" + "ANDROID VERSION : " + Build.VERSION.RELEASE);
        sb.append("\n" + "网络类型 : " + NetWorkUtil.getNetworkClass(context));
        sb.append("\n" + "国家ID : " + Tools.getCountryID());
        sb.append("\n" + "国家名称 : " + Tools.getCountryName());
        sb.append("\n" + "IP : " + Tools.getLocalIpAddress());
        sb.append("\n" + "screenWidth : " + (DensityUtil.getScreenWidthInPixels(context)));
        sb.append("\n" + "screenHeight : " + (DensityUtil.getScreenHeightInPixels(context)));
        return sb.toString();
    }


    public static void openStore(Context context, String storeWeb, String storePkg, String storeMarketPkg) {

        try {
            if (TextUtils.isEmpty(storePkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + storePkg);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(storeMarketPkg)) {
                intent.setPackage(storeMarketPkg);
            }
            // NEW_TASK lets the start succeed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking for a resolving activity first avoids an exception when no store app is
            // installed and selects the browser fallback instead.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                context.startActivity(intent);
                L.d("ResolveInfo list size is %1$d", list.size());
            } else {
                openBrowser(context, storeWeb);
                L.d("storeOpenUrl  list size is null");
            }
        } catch (Exception e) {
            L.e(e);
        }

    }

    /**
     * 调用浏览器打开网页
     */
    public static void openBrowser(Context activity, String target) {
        // Only null is rejected; any other string, including an empty one, is parsed and sent as a
        // VIEW intent, and a start failure is logged.
        if (target == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(target));
            activity.startActivity(intent);
        } catch (Exception ex) {
            L.e_r(ex, "open broswer error: %1$s", target);
        }
    }

    public static JSONObject getRepoBaseJson(Context context) {
        // Double-checked build: the outer test skips the lock once the base exists, and the inner
        // test stops two threads that both saw it empty from building it twice.
        if (baseJson == null || baseJson.length() <= 0) {
            synchronized (lock) {
                if (baseJson == null || baseJson.length() <= 0) {
                    initBaseJson(context);
                }
            }
        }
        // These fields are rewritten on every call because they can change while the process runs,
        // such as network, orientation and language. The shared object is changed in place, and
        // each caller gets its own copy to add its fields to.
        synchronized (lock) {
            try {
                String appId = SharedPreferenceUtils.getValueOfSharedPreferences(context,
                        "app_id", "NIL");
                baseJson.put("appId", appId == null ? "NIL" : appId);
                baseJson.put("dev", BuildConfig.DEBUG ? "1" : "0");
                baseJson.put("netOper", NetWorkUtil.getNetExtraInfo(context));
                baseJson.put("accPoint", String.valueOf(NetWorkUtil.getNetworkClass(context)));
                // Here 1 means portrait and 0 any other orientation.
                baseJson.put("landscape", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0);
                baseJson.put("language", context.getResources().getConfiguration().locale.getLanguage());
                // Round-tripping through toString gives each caller a separate object, so its own
                // fields do not leak into the shared base.
                return new JSONObject(baseJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only if a refresh step throws JSONException; in that case the shared object
            // itself is returned.
            return baseJson;
        }
    }


    /**
     * Fills a local object and assigns baseJson only after every put has succeeded, so the
     * unlocked check in getRepoBaseJson never sees a half-built base; on failure baseJson keeps
     * its previous value.
     */
    private static void initBaseJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", getUid(context));
            final String androidId = getAndroidID(context);
            // An empty Android ID is sent as "0" here, whereas the stored id embeds it as an empty
            // part.
            json.put("androidid", TextUtils.isEmpty(androidId) ? "0" : androidId);
            json.put("appkey", "YOUR_APP_KEY");
            json.put("brand", getBrand());
            json.put("model", getProduct() + "_" + getPhoneUA());
            json.put("osVer", Tools.getSystemVersion());
            json.put("sdkType", "1");
            json.put("sdkVer", "1.2.5");
            json.put("adW", String.valueOf(0));
            json.put("adH", String.valueOf(0));
            json.put("scrnW", String.valueOf(DensityUtil.getScreenWidthInPixels(context)));
            json.put("scrnH", String.valueOf(DensityUtil.getScreenHeightInPixels(context)));
            json.put("density", String.valueOf(DensityUtil.getScreenDensity(context)));
            json.put("crack", 0);
            json.put("bundleId", context.getPackageName());
            json.put("appName", Tools.getAppName(context));
            json.put("timezone", Tools.getCurrentTimeZone());
            json.put("fuseAppVer", Tools.getVersionName(context));
            baseJson = json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the context is null or READ_PHONE_STATE is not held, so callers must check
     * for null.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        if (context != null && isHavePermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return null;
    }

    /**
     * On API 23 and above the runtime grant is checked first; on every level the result then also
     * depends on checkCallingOrSelfPermission not returning DENIED.
     */
    public static boolean isHavePermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        // When sdk < M ,by default , the permission is enable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return hanPermission(context, permission);
    }

    /**
     * Counts any result other than PERMISSION_DENIED as granted, for the calling process or this
     * app.
     */
    public static boolean hanPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED;
    }

}
