/*
 * Fetches the ad configuration for an app and its ad units, caches it, refreshes it on a schedule
 * and tells an init listener whether setup worked. initConfig chooses between the config cached in
 * shared preferences and a network fetch through initConfigData. initConfigData posts its
 * parameters through OpenAPIClient; its listeners either parse the reply with JSONParser into the
 * static space field or fall back to useLocalConfigCallback. After a success, startInitConfigTimer
 * schedules periodic refetches of the last URL that worked. One singleton holds appId, the unit
 * ids, the loading flag and the PostMan, and getInstance must run first because each path reads
 * the context through mContextReference.
 */
package com.zalvilor.android.adsdk.ads.internal;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoConfig;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.mediator.util.notify.PostMan;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.util.Tools;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitConfigManager {

    /**
     * Static and replaced on every getInstance call, so the latest context wins; the timer task
     * reads it too, and get() can return null once the context is collected.
     */
    private static SoftReference<Context> mContextReference;
    private static InitConfigManager sInitConfigManager;
    private String ADSDK_REQUEST_TAG = "adSdk_request_tag";

    /**
     * Static copy of the current config JSON text, set from a parsed reply or from the cache;
     * getSpace hands it out, and empty means nothing is loaded yet.
     */
    public static String space;
    private int adWidth = 0;
    private int adHeight = 0;
    /**
     * Period in milliseconds that the running schedule was built with (86,400,000 at start);
     * startInitConfigTimer compares it with the stored configFreqTime to decide whether to rebuild
     * the executor.
     */
    private long mConfigTime = 24 * 60 * 60 * 1000; //默认1天
    private ScheduledExecutorService executorService;
    private TimerTask mTimerTask;
    /**
     * True while a request is in flight, cleared first thing in both response listeners; an
     * initConfigData call made meanwhile fails its listener with 20001 instead of sending.
     */
    private volatile boolean isInitconfigLoading = false;
    private boolean initRequestSuccessed = false;
    private PostMan mPostMan;
    /**
     * URL of the last fetch that succeeded; the timer task and getSpace reuse it and fall back to
     * configUrl() while it is null.
     */
    private volatile String currentUrl;
    private String appId;
    private String[] mUnitIds;

    /**
     * The config endpoint; the system property stub.server (a stand-in server) replaces its host
     * when set.
     */
    static String configUrl() {
        String stub = System.getProperty("stub.server");
        return (stub == null ? "https://ads-api.adconfig.example" : stub + "/ads") + "/poly/config/levInit";
    }

    private InitConfigManager() {
        initTimer();
    }

    /**
     * The context is stored before the null check, so every call, not only the first, replaces the
     * shared context.
     */
    public static InitConfigManager getInstance(Context context) {
        mContextReference = new SoftReference(context);
        if (sInitConfigManager == null) {
            synchronized (InitConfigManager.class) {
                if (sInitConfigManager == null) {
                    sInitConfigManager = new InitConfigManager();
                }
            }
        }
        return sInitConfigManager;
    }

    /**
     * Builds the refresh task and a one-thread scheduler but schedules nothing; the task passes a
     * null listener, so periodic refetches notify no caller.
     */
    private void initTimer() {
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    initConfigData(mContextReference.get(), currentUrl == null ? configUrl() : currentUrl, null);
                }
            };
        }
        executorService = Executors.newScheduledThreadPool(1);
    }

    /**
     * Runs only once is_init_config is stored as true, so nothing is scheduled before a first
     * config has been saved.
     */
    private void startInitConfigTimer() {
        if (mContextReference != null && executorService != null && mTimerTask != null
                //判断是否第一次配置成功
                && SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(), "is_init_config", false)) {
            //获取配置的频率时间
            long freqTime = SharedPreferenceUtils.getValueOfSharedPreferences(
                    mContextReference.get(),"configFreqTime", 0);
            try {
                //是否修改过频率时间，如果改变，则重新设置频率时间
                if (mConfigTime != freqTime) {
                    executorService.shutdown();
                    executorService = Executors.newScheduledThreadPool(1);
                    Constants.initTmerTaskStart = false;
                }
                if (freqTime > 0 && !Constants.initTmerTaskStart) {
                    // First run comes one period after scheduling, then one period after each run
                    // ends; for example, configFreqTime 3,600,000 refetches hourly and sets
                    // mConfigTime to 3,600,000.
                    executorService.scheduleWithFixedDelay(mTimerTask, freqTime, freqTime, TimeUnit.MILLISECONDS);
                    Constants.initTmerTaskStart = true;
                    mConfigTime = freqTime;
                }
            }catch (Exception e){
                L.e(e);
            }
        }
    }

    /**
     * Serves the cached config only while it is both present and younger than the stored
     * frequency; otherwise it always fetches.
     */
    public void initConfig(String appId, String[] unitid, HkMobileAds.InitListener initListener) {

        this.appId = appId;
        this.mUnitIds = unitid;
        //判断是否配过
        if (SharedPreferenceUtils.getValueOfSharedPreferences(mContextReference.get(),
                "is_init_config", false)) {
            //获取配置频率时间
            long freqTime = SharedPreferenceUtils.getValueOfSharedPreferences(
                    mContextReference.get(), "configFreqTime", 0);
            //获取上次配置成功时间
            long successTime = SharedPreferenceUtils.getValueOfSharedPreferences(
                    mContextReference.get(), "configSuccessTime", (long) 0);
            //获取当前时间
            long currentTime = System.currentTimeMillis();
            //从本地获取配置数据
            String exitsConfig = getExistsConfig();
            JSONObject exitsJsonObject = JsonPraseUtil.praseJsonStr(exitsConfig);

            //未超过频率时间且本地有配置则使用缓存，否则请求配置信息
            if ((currentTime - successTime) < freqTime && exitsJsonObject != null) {
                L.i("request has success ,return the config data");
                L.i("initConfig: 配置缓存有效，使用缓存");
                useLocalConfigCallback(initListener,-1);
            }else{
                initConfigData(mContextReference.get(), configUrl(), initListener);
            }

        } else {
            //没有配过
            initConfigData(mContextReference.get(), configUrl(), initListener);
        }

    }

    /**
     * With the same stored appVersionCode this defers to initConfig. Otherwise it first parses the
     * bundled default config, if any, and then always fetches, skipping the cache age check.
     */
    public void initConfig(String appId, String[] unitid,
                           HkMobileAds.InitListener initListener, int appVersionCode,String defaultInItContig) {
        this.appId = appId;
        this.mUnitIds = unitid;
        Constants.versionCode = appVersionCode;
        try {
            int versionCode = SharedPreferenceUtils.getValueOfSharedPreferences(
                    mContextReference.get(), "appVersionCode", -1);
            //判断更新版本前后版本是否一样
            if (appVersionCode == versionCode) {
                initConfig(appId, unitid, initListener);
            } else {
                //不一样
                L.i("The default config data :"+ defaultInItContig);
                if(mContextReference!=null&&!TextUtils.isEmpty(defaultInItContig)) {
                    JSONParser jsonParser = JSONParser.getInstance();
                    jsonParser.parserInitConfigData(appId, defaultInItContig,mContextReference.get());
                }

                initConfigData(mContextReference.get(), configUrl(), initListener);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Treats the cached config as current: publishes it to space and PostMan, reports success,
     * then walks every unit to build a summary for the report and to collect space keys for
     * initDu. errorCode reaches the listener only when there is no cache.
     */
    private void useLocalConfigCallback(HkMobileAds.InitListener initListener,int errorCode) {
        String exitsConfig = getExistsConfig();
        if (!TextUtils.isEmpty(exitsConfig)) {
            space = exitsConfig;
            initRequestSuccessed = true;
            if (mPostMan != null) {
                mPostMan.send(1000, exitsConfig);
            }
            if (initListener != null) initListener.onInitSuccess();
            L.e("使用本地缓存配置");
            if(BuildConfig.DEBUG)
                L.i_r(" config data :"+ exitsConfig);

            JSONObject all = JsonPraseUtil.praseJsonStr(space);

            Iterator<String> iterator = all.keys();

            // Summary format is unit:id-spaceKey-weight, entries joined by commas and units by
            // semicolons; for example, u1 with entries (3,k,50) and (5,m,20) plus u2 with none
            // gives "u1:3-k-50,5-m-20;u2:". A missing id reads as 0 and a missing weight as -1.
            StringBuilder levSdks = null;
            //保存du广告位的key,pid可以是多个
            List<String> duSpaceKeys = null;
            //type为6的du广告位的key
            List<String> duSpaceKeysType6 = null;

            //遍历所有的广告单元
            while (iterator != null && iterator.hasNext()) {
                String unitId = iterator.next();
                if (levSdks == null) {
                    levSdks = new StringBuilder();
                } else {
                    levSdks.append(";");
                }
                //保存每一个广告单元对应的拉取sdk信息:id-spaceKey-weight
                levSdks.append(unitId).append(":");

                JSONObject unit = all.optJSONObject(unitId);
                // type is 0 when the unit or its type is missing; it only decides which of the two
                // key lists an entry joins.
                int type = unit != null ? unit.optInt("type") : 0;
                if (unit != null) {
                    JSONArray levSdksJa = unit.optJSONArray("levSdk");
                    if (levSdksJa != null && levSdksJa.length() > 0) {
                        for (int i = 0; i < levSdksJa.length(); i++) {
                            JSONObject sdkJo = null;
                            try {
                                sdkJo = levSdksJa.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (sdkJo != null) {
                                if (i > 0) {
                                    levSdks.append(",");
                                }
                                int id = sdkJo.optInt("id", 0);
                                levSdks.append(id).append("-");
                                String spaceKey = sdkJo.optString("spaceKey", "");
                                levSdks.append(sdkJo.optString("spaceKey", "")).append("-");
                                levSdks.append(sdkJo.optInt("weight", -1));
                                // Only entries whose id equals this platform constant feed the key
                                // lists; units of type 6 go to the second list.
                                if (id == HawkAdPlatform.PlatForms.BAIDU.id) {
                                    if (duSpaceKeys == null) {
                                        duSpaceKeys = new ArrayList<>();
                                    }
                                    if (duSpaceKeysType6 == null) {
                                        duSpaceKeysType6 = new ArrayList<>();
                                    }
                                    if (type == 6) {
                                        duSpaceKeysType6.add(spaceKey);
                                    } else {
                                        duSpaceKeys.add(spaceKey);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Both lists stay null when no entry matched, and initDu receives them that way; the
            // report pairs the summary with code 1.
            JSONParser.getInstance().initDu(mContextReference.get(), duSpaceKeys, duSpaceKeysType6);
            EventTrace.getInstance(mContextReference.get(),false).repoEvent(new RepoConfig(levSdks == null ? null : levSdks.toString(),
         1));

        } else {
            if (initListener != null)
                initListener.onInitFail(errorCode);
            L.e("初始化失败，没有找到可用的 本地缓存配置");
        }
    }

    /**
     * Returns the cached space text only when the is_init_config flag is true and the text is
     * non-empty; otherwise, including with no context reference, returns "".
     */
    private String getExistsConfig() {
        String exists = "";
        if (mContextReference != null) {
            boolean isConfig = SharedPreferenceUtils.getValueOfSharedPreferences(
                    mContextReference.get(), "is_init_config", false);
            String spaceCache = SharedPreferenceUtils.getValueOfSharedPreferences(
                    mContextReference.get(), "space", "");
            if (isConfig && !TextUtils.isEmpty(spaceCache)) {
                exists = spaceCache;

            }
        }
        return exists;
    }

    /**
     * Builds the form parameters and sends them through OpenAPIClient with method 1 and the stored
     * retry policy; results arrive later in the two listeners below, which also clear the loading
     * flag.
     */
    private synchronized void initConfigData(final Context context, final String url, final HkMobileAds.InitListener initListener) {

        L.i("initConfig: 拉取配置信息");
        if (isInitconfigLoading) {
            if (initListener != null) initListener.onInitFail(20001);
        } else {

            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    isInitconfigLoading = false;

                    try {
                        L.i("init config response is : %1$s", new Object[]{response});

                        if (!TextUtils.isEmpty(response)) {
                            JSONParser jsonParser = JSONParser.getInstance();
                            // The parser returns the config text to publish; an empty result
                            // counts as a parse failure and falls back to the cache with 10002.
                            space = jsonParser.parserInitConfigData(appId, response,context);

                            if (TextUtils.isEmpty(space)) {
                                useLocalConfigCallback(initListener,10002);
                                return;
                            }
                            initRequestSuccessed = true;
                            if (mPostMan != null) {
                                mPostMan.send(1000, space);
                            }

                            // The URL is remembered only after a successful parse, so the timer
                            // never switches to a URL that failed.
                            currentUrl = url;

                            if (initListener != null) {
                                initListener.onInitSuccess();
                            }

                            // The timer starts from here or from the cached-config error path;
                            // startInitConfigTimer still requires is_init_config to be stored.
                            if (!Constants.initTmerTaskStart) {
                                startInitConfigTimer();
                            }

                        } else {
                            EventTrace.getInstance(context,false).repoEvent(new RepoConfig(null,10006));
                            L.i_r("init config response is null");
                            // An empty body falls back to the cache. The listener sees 10001 only
                            // when there is no cache, and 10002 when parsing threw or gave an
                            // empty config.
                            useLocalConfigCallback(initListener,10001);
                        }
                    } catch (Exception e) {
                        L.e(e);
                        useLocalConfigCallback(initListener,10002);
                    }
                }
            };

            Response.ErrorListener errorLis = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isInitconfigLoading = false;

                    try {

                        if (volleyError != null && volleyError.networkResponse != null
                                && volleyError.networkResponse.data != null) {
                            L.e_r("init config response error : %1$s",
                                    new Object[]{new String(volleyError.networkResponse.data)});
                        }

                        // When a cache exists, a failed request is reported to the listener as
                        // success from that cache, and the timer is started as after a real
                        // success.
                        String exitsConfig = getExistsConfig();
                        if (!TextUtils.isEmpty(exitsConfig)) {
                            if (!Constants.initTmerTaskStart) {
                                startInitConfigTimer();
                            }
                            useLocalConfigCallback(initListener,-1);

                        } else {
                            // Without a cache, a JSON body with "code" passes that code to the
                            // listener and the report. A body without "code", or one that is not
                            // JSON, gives the listener 10006.
                            if (volleyError != null && volleyError.networkResponse != null
                                    && volleyError.networkResponse.data != null) {
                                String resulte = new String(volleyError.networkResponse.data);
                                JSONObject errorJsonObject = JsonPraseUtil.praseJsonStr(resulte);
                                if (errorJsonObject != null && errorJsonObject.has("code")) {
                                    // A non-integer code makes getInt throw; the outer catch only
                                    // logs, so the listener is not called.
                                    int code = errorJsonObject.getInt("code");
                                    if (initListener != null)
                                        initListener.onInitFail(code);
                                    EventTrace.getInstance(context,false).repoEvent(new RepoConfig(null,code));
                                } else {
                                    if (initListener != null)
                                        initListener.onInitFail(10006);
                                    EventTrace.getInstance(context,false).repoEvent(new RepoConfig(null,10006));
                                }
                            } else if (volleyError != null) {
                                L.e_r("init config response error : %1$s",
                                        new Object[]{volleyError.getClass().getName()});

                                // Without a listener these error types are not reported either.
                                // Bodies with data were handled above, so this branch maps
                                // body-less errors: no connection 10004, timeout 10005, server
                                // error 10006, anything else 10003.
                                if (initListener != null) {
                                    if (volleyError instanceof NoConnectionError) {
                                        initListener.onInitFail(10004);
                                        EventTrace.getInstance(context,false)
                                                .repoEvent(new RepoConfig(null,10004));

                                    } else if (volleyError instanceof TimeoutError) {
                                        initListener.onInitFail(10005);
                                        EventTrace.getInstance(context,false)
                                                .repoEvent(new RepoConfig(null,10005));

                                    } else if (volleyError instanceof ServerError) {
                                        initListener.onInitFail(10006);
                                        EventTrace.getInstance(context,false)
                                                .repoEvent(new RepoConfig(null,10006));

                                    } else {
                                        initListener.onInitFail(10003);
                                        EventTrace.getInstance(context,false)
                                                .repoEvent(new RepoConfig(null,10003));
                                    }
                                }

                            } else {
                                // A null error only sends a 10006 report; the listener is not
                                // called.
                                EventTrace.getInstance(context,false)
                                        .repoEvent(new RepoConfig(null,10006));
                            }
                        }

                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            };


            Map<String, String> mParam = new HashMap<>();
            StringBuilder spaceIds = new StringBuilder();
            if (mUnitIds != null && mUnitIds.length > 0) {
                for (int i = 0; i < mUnitIds.length; i++) {
                    spaceIds.append(mUnitIds[i]);
                    if (i < mUnitIds.length - 1) {
                        spaceIds.append(",");
                    }
                }
            }
            long firstTime = SharedPreferenceUtils.getValueOfSharedPreferences(
                    mContextReference.get(), "configFirstSuccessTime", (long) 0);
            int intervalTime = 0;
            //如果存在首次配置成功时间，计算距今的天数
            if (firstTime > 0) {
                // Whole days since the first success, by integer division: 3 days and 5 hours ago
                // gives (259,200,000 + 18,000,000) / 86,400,000 = 3.
                intervalTime = (int) ((System.currentTimeMillis() - firstTime) / (24 * 60 * 60 * 1000));
            }
            // Clamps to 0, which also covers a clock set earlier than the stored first-success
            // time.
            mParam.put("intervalTime", String.valueOf(intervalTime > 0 ? intervalTime : 0));
            mParam.put("appId", appId == null ? "NIL" : appId);

            String verifykey = SharedPreferenceUtils.getValueOfSharedPreferences(context, "verifykey", "");
            mParam.put("verifyKey", verifykey);
            mParam.put("spaceId", spaceIds.toString());
            mParam.put("adW", String.valueOf(adWidth));
            mParam.put("adH", String.valueOf(adHeight));

            Map<String, String> defaultParm = Tools.getDefaultParams(mContextReference.get());
            // Default parameters are merged last, so they override any key set above with the same
            // name.
            mParam.putAll(defaultParm);

            // The local shadows the currentUrl field; the field changes only in the success
            // listener.
            String currentUrl = url;
            if (!TextUtils.isEmpty(currentUrl)) {
                // The flag is set only when a request is queued; an empty URL sends nothing and
                // calls no listener.
                isInitconfigLoading = true;

                OpenAPIClient.getInstance(context).requestFunc(context, 1,
                        ADSDK_REQUEST_TAG, currentUrl, listener, errorLis, mParam,
                        true);
            } else {
                L.i("url is null");
            }
        }
    }

    /**
     * Replaces the registered PostMan, then returns the loaded config. When none is loaded, it
     * starts a background fetch with no listener and returns "", so the caller learns of the
     * result through PostMan message 1000.
     */
    public String getSpace(PostMan postMan) {
        mPostMan = postMan;
        if (TextUtils.isEmpty(space)) {

            initConfigData(mContextReference.get(),
                    currentUrl == null ? configUrl() : currentUrl, null);
            return "";
        } else {
            return space;
        }
    }


    public String getAppId() {
        return appId;
    }
}
