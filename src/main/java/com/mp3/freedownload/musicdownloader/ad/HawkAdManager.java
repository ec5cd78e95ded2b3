package com.mp3.freedownload.musicdownloader.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.briteria.framework.log.NLog;
import com.briteria.framework.util.PrefsUtils;
import com.mp3.freedownload.musicdownloader.util.ConstantUtils;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;

import org.json.JSONObject;

/**
 * The app's native ad placements: which of them show ads (the remote "music_mini_ad" config, a
 * JSON object of placement -> true/false), and loading a placement's ad through the ad SDK.
 */
public class HawkAdManager {
    private static final String TAG = "HawkAdManager";
    /** The ad SDK's app id and the ad units the app's placements use (placeholders). */
    public static final String APP_ID = "YOUR_HAWK_APP_ID";
    public static final String[] UNIT_IDS = {"YOUR_HAWK_AD_UNIT_ID", "YOUR_AD_PLACEMENT_ID",
            "YOUR_SUGGESTION_AD_UNIT_ID", "YOUR_AD_UNIT_ID"};

    private static final HawkAdManager sInstance = new HawkAdManager();

    public static HawkAdManager getInstance() {
        return sInstance;
    }

    /** Keeps the remote config; an empty or unreadable value keeps the one saved before. */
    public void saveConfig(Context context, String json) {
        if (TextUtils.isEmpty(json) || parse(json) == null) {
            NLog.info(TAG, "ad config not saved: %s", json);
            return;
        }
        PrefsUtils.put(context, ConstantUtils.MUSIC_MINI_AD_LOCAL, json);
    }

    public boolean isAdAllowed(Context context, String position) {
        JSONObject config = parse(PrefsUtils.getString(context, ConstantUtils.MUSIC_MINI_AD_LOCAL, null));
        return config != null && config.optBoolean(position, false);
    }

    /**
     * Loads an ad of the unit for the placement; the callback gets it on the main thread. A
     * placement the config doesn't allow loads nothing. An ad cached for the placement is served
     * first.
     */
    public void loadNativeAd(Context context, String unitId, final String position, final NativeAdCallback callback) {
        if (!isAdAllowed(context, position)) {
            NLog.info(TAG, "%s: ads are off", getPositionLabel(position));
            return;
        }
        HawkAdBean cached = AdCache.getInstance().take(position);
        if (cached != null) {
            deliver(callback, cached, AdErrorCode.SUCCESS);
            return;
        }
        final HKNativeAd nativeAd = HKNativeAd.newInstance(context, unitId);
        nativeAd.setNativeAdListener(new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded(Object ad) {
                NLog.info(TAG, "%s: ad loaded", getPositionLabel(position));
                deliver(callback, new HawkAdBean(position, ad, System.currentTimeMillis()), AdErrorCode.SUCCESS);
            }

            @Override
            public void onNativeAdFailed(int errorCode) {
                NLog.info(TAG, "%s: ad failed, code %s", getPositionLabel(position), errorCode);
                deliver(callback, null, toCallbackCode(errorCode));
            }

            @Override
            public void onAdClick() {
                NLog.info(TAG, "%s: ad clicked", getPositionLabel(position));
            }
        });
        nativeAd.loadAd();
    }

    /** The SDK's passing failures (internal, network, no fill, exception, no config yet, filtered, timeout) become RETRY. */
    static int toCallbackCode(int sdkCode) {
        switch (sdkCode) {
            case 0:
            case 2:
            case 3:
            case 5:
            case 10:
            case 13:
            case 15:
                return AdErrorCode.RETRY;
            default:
                return sdkCode;
        }
    }

    private void deliver(final NativeAdCallback callback, final HawkAdBean bean, final int code) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(bean, code);
            }
        });
    }

    /** A placement's readable name for log lines. */
    public static String getPositionLabel(String position) {
        if (position == null) {
            return "unknown";
        }
        switch (position) {
            case "search":
                return "Search";
            case "download":
                return "Download";
            case "downloaded_manager":
                return "Downloaded files";
            case "downloading_manager":
                return "Downloading files";
            case "local":
                return "Local music";
            case "suggesting":
                return "Suggestions";
            case "personal":
                return "Me";
            case "settings":
                return "Settings";
            default:
                return position;
        }
    }

    private static JSONObject parse(String json) {
        try {
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
