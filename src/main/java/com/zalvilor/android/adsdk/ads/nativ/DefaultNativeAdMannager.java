/*
 * Supplies fallback native ads from a list of ad entries read from shared preferences and fetched
 * from the server. loadAd reads the stored entries when a success flag is set, parses and sorts
 * them, picks one and hands it to the registered listener as a HawkNativeAd; it also sends a
 * request when no stored data exists or it is 24 hours old. Both the success and the error
 * callbacks pass through initDefaultNativeDataList, which parses new text only while the in-memory
 * list is empty. The instance is a process-wide singleton, so its listener, list and rotation
 * index are shared by every loader.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.entity.DefaultNativeData;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.JSONParser;
import com.zalvilor.android.adsdk.ads.internal.RequestManager;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIALoad;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.util.Utils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNativeAdMannager {
    /**
     * Also passed as the request tag to RequestManager.getAdContent.
     */
    public final String TAG = "DefaultNativeAdMannager";
    private static final String DEFAULT_NATIVE_STR = "";
    private static DefaultNativeAdMannager sDefaultNativeAdMannager;
    private static SoftReference<Context> mContextRefrence;
    private DefaultNativeData mDefaultNativeData;
    private List<DefaultNativeData> mDefaultNativeDataList;
    private HawkNativeAd mHawkNativeAd;
    /**
     * Rotation counter; it grows by one per pick and is taken modulo the list size, so successive
     * picks cycle through the list.
     */
    private int index = 0;
    private String mAdUnitId;
    private HkNativeAdListener mHkNativeAdListener;
    private JSONParser mParser;

    private DefaultNativeAdMannager() {
        mParser = JSONParser.getInstance();
    }

    /**
     * Creates the singleton on first call only; every call replaces the stored soft reference with
     * the given context.
     */
    public static DefaultNativeAdMannager getInstance(Context mContext) {
        mContextRefrence = new SoftReference<Context>(mContext);
        if (sDefaultNativeAdMannager == null) {
            synchronized (DefaultNativeAdMannager.class) {
                if (sDefaultNativeAdMannager == null) {
                    sDefaultNativeAdMannager = new DefaultNativeAdMannager();
                }
            }
        }
        return sDefaultNativeAdMannager;
    }


    public void loadAd(@NonNull Context mContext) {
        //初始化广告
        initNativeAd(mContext);
    }

    /**
     * 初始化广告,从本地sp去数据 不成功则去判断第一次网络请求,否则刷新数据
     */
    private synchronized void initNativeAd(Context mContext) {
        boolean isSuccess = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "defaultNativeSuccess", false);
        if (isSuccess) {
            long lastTime = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "defaultNativeTime", 0l);
            String result = SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "defaultNativeData", DEFAULT_NATIVE_STR);
            L.i("default native data :" + result);
            initDefaultNativeDataList(mContext, result);
            //判断上次数据请求时间 如果超过24小时，则立即请求一次广告刷新
            long currentTime = System.currentTimeMillis();
            // 24 * 60 * 60 * 1000 is 86,400,000 ms; when no time was stored the default 0 makes
            // this true, so a refresh is requested.
            if (currentTime - lastTime >= 24 * 60 * 60 * 1000) {
                String verifyKey = SharedPreferenceUtils.getValueOfSharedPreferences
                        (mContext, "defaultNativeVerifykey", DEFAULT_NATIVE_STR);
                // The stored list has already been delivered by now. When the response arrives the
                // list is not empty, so its text is not parsed; the next entry is picked and the
                // listener is notified again.
                requestAd(mContext, verifyKey);
            }
        } else {
            //第一次加载
            String verifyKey = SharedPreferenceUtils.getValueOfSharedPreferences
                    (mContext, "defaultNativeVerifykey", DEFAULT_NATIVE_STR);
            // Uses whatever verify key is stored; getParams sends NIL if it is empty.
            requestAd(mContext, verifyKey);
        }
    }

    private synchronized void requestAd(final Context mContext, String verifyKey) {
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body ends here without any listener call.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                L.i_r("request default native data success");
                L.i("request default native response : " + response);
                try {
                    // Any exception from parsing or from the listener callback is logged instead
                    // of escaping the callback.
                    initDefaultNativeDataList(mContext, response);
                } catch (Exception e) {
                    L.e(e);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e("request native data error");
                if (null != error && null != error.networkResponse && null != error.networkResponse.data) {
                    L.e_r("native request data error : " + new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        int code = jsonObject.optInt("code", -1);
                        // Code 10 removes all four stored keys, so the next loadAd takes the
                        // first-load path and sends NIL as the verify key.
                        if (code == 10) {
                            SharedPreferenceUtils.delToSharedPreferences(mContext, "defaultNativeSuccess");
                            SharedPreferenceUtils.delToSharedPreferences(mContext, "defaultNativeVerifykey");
                            SharedPreferenceUtils.delToSharedPreferences(mContext, "defaultNativeTime");
                            SharedPreferenceUtils.delToSharedPreferences(mContext, "defaultNativeData");
                        }
                        // Reported for any error body that parses as JSON, with -1 when it has no
                        // code field.
                        RepoIALoad iaLoad = new RepoIALoad(code);
                        EventTrace.getInstance(mContext, false).repoEvent(iaLoad);
                    } catch (JSONException e) {
                        L.e(e);
                    }
                }
                // Runs after every error, so an in-memory list built from stored data still gives
                // the listener an entry despite the failed request.
                initDefaultNativeDataList(mContext, "");
            }

        };

        RequestManager requestManager = RequestManager.getInstance(mContext);
        // The endpoint URL is read from shared preferences under getadUrl.
        requestManager.getAdContent(mContext, TAG, SharedPreferenceUtils.getValueOfSharedPreferences(mContext, "getadUrl", DEFAULT_NATIVE_STR),
                getParams(mContext, verifyKey), successListener, errorListener);
    }


    /**
     * Each empty value is sent as the literal NIL, and adW and adH are always 0; if building the
     * map throws, the entries added so far are returned.
     */
    private Map<String, String> getParams(Context mContext, String verifyKey) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("verifyKey", TextUtils.isEmpty(verifyKey) ? "NIL" : verifyKey);
            params.put("appId", TextUtils.isEmpty(InitConfigManager.getInstance(mContext).getAppId()) ? "NIL" : InitConfigManager.getInstance(mContext).getAppId());
            params.put("spaceId", TextUtils.isEmpty(mAdUnitId) ? "NIL" : mAdUnitId);
            params.put("adW", String.valueOf(0));
            params.put("adH", String.valueOf(0));

        } catch (Exception e) {
            L.e(e);
        }
        return params;
    }


    /**
     * 初始化广告数据
     */
    private synchronized void initDefaultNativeDataList(Context mContext, String resultStr) {
        // Parses only when the list is null or empty, so new text never replaces a non-empty list;
        // entries leave it only when getDefaultNativeData removes installed apps.
        if (mDefaultNativeDataList == null || mDefaultNativeDataList.size() == 0) {
            mDefaultNativeDataList = mParser.parseDefaultNativeData(resultStr, mContext);
            sortList(mDefaultNativeDataList);
        }
        if (mDefaultNativeDataList != null && mDefaultNativeDataList.size() > 0) {
            mDefaultNativeData = getDefaultNativeData(mContext);
            if (mHkNativeAdListener != null) {
                if (null != mDefaultNativeData) {
                    mHkNativeAdListener.onNativeAdLoaded(convertToHawkNativeAd(mDefaultNativeData));
                } else {
                    // A non-empty list can still give no entry when every entry's app is
                    // installed; this case and the empty-list case below report the same code 3.
                    mHkNativeAdListener.onNativeAdFailed(3);
                }
            }
        } else {
            if (null != mHkNativeAdListener) {
                mHkNativeAdListener.onNativeAdFailed(3);
            }
        }
    }

    /**
     * Sorts by ascending weight, so with index 0 the lowest weight is picked first; for example,
     * weights 5, 1, 3 become 1, 3, 5. Collections.sort is stable, so equal weights keep their
     * parsed order.
     */
    private void sortList(List<DefaultNativeData> mAdItems) {
        if (null == mAdItems || mAdItems.size() <= 0) {
            return;
        }
        Collections.sort(mAdItems, new Comparator<DefaultNativeData>() {

            @Override
            public int compare(DefaultNativeData first, DefaultNativeData last) {
                if (first.getWeight() > last.getWeight()) {
                    return 1;
                } else if (first.getWeight() == last.getWeight()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Picks the entry at index mod size and advances index; if that entry's app is installed it is
     * removed and the method recurses. For example, with [A, B, C] and index 4 it picks B (4 % 3 =
     * 1); if B is installed, the list becomes [A, C] and index 5 picks C. It returns null once
     * every entry has been removed.
     */
    private DefaultNativeData getDefaultNativeData(Context mContext) {
        DefaultNativeData defaultNativeData = null;
        if (null != mDefaultNativeDataList && mDefaultNativeDataList.size() > 0) {
            defaultNativeData = mDefaultNativeDataList.get(index % mDefaultNativeDataList.size());
            index++;
            if (null != defaultNativeData) {
                if (Utils.isPackageInstall(mContext, defaultNativeData.getPackageName())) {
                    mDefaultNativeDataList.remove(defaultNativeData);
                    defaultNativeData = getDefaultNativeData(mContext);
                }
            }
        }
        return defaultNativeData;
    }

    /**
     * Returns the most recently converted ad, or null before any delivery.
     */
    public HawkNativeAd getHawkNativeAd() {
        return mHawkNativeAd;
    }

    public DefaultNativeData getDefaultNativeData() {
        return mDefaultNativeData;
    }

    /**
     * Creates a new HawkNativeAd on each delivery and keeps it as the current one. Only the
     * materiel's display fields are copied; the click target, package and type stay in
     * mDefaultNativeData, which the loader reads on click.
     */
    private HawkNativeAd convertToHawkNativeAd(DefaultNativeData defaultNativeData) {
        mHawkNativeAd = new HawkNativeAd();
        mHawkNativeAd.setAdTitle(defaultNativeData.getMateriel().getTitle());
        mHawkNativeAd.setAdDescription(defaultNativeData.getMateriel().getText());
        mHawkNativeAd.setCallToAction(defaultNativeData.getMateriel().getCta());
        mHawkNativeAd.setAdStarRate(defaultNativeData.getMateriel().getRating());
        mHawkNativeAd.setAdIcons(defaultNativeData.getMateriel().getIcon());
        mHawkNativeAd.setAdImages(defaultNativeData.getMateriel().getScreenshots());
        return mHawkNativeAd;
    }


    /**
     * Only one listener is held, so the last loader to set it receives every later delivery,
     * including those from earlier requests.
     */
    public void setHkNativeAdListener(HkNativeAdListener mHkNativeAdListener) {
        this.mHkNativeAdListener = mHkNativeAdListener;
    }


}
