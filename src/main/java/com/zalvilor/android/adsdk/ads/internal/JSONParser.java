/*
 * Turns server JSON responses into stored SDK settings and ad entities through one lazily created
 * instance whose public methods all lock on that instance. parserInitConfigData reads the
 * configuration response and copies its data fields into shared preferences. It builds a per-slot
 * report string from the "space" object, reports it through EventTrace, and hands ids collected
 * for the BAIDU platform id to initDu. initDu assembles a JSON string from those ids and passes it
 * to init methods found by reflection. parseNativeData maps one ad response onto a NativeData, and
 * parseDefaultNativeData maps a list response onto DefaultNativeData entries, reporting load codes
 * and installed packages and caching the raw response on success.
 */
package com.zalvilor.android.adsdk.ads.internal;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.entity.DefaultNativeData;
import com.zalvilor.android.adsdk.ads.entity.Image;
import com.zalvilor.android.adsdk.ads.entity.NativeData;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoConfig;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIAClash;
import com.zalvilor.android.adsdk.ads.internal.report.RepoIALoad;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;
import com.zalvilor.android.adsdk.ads.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no instance fields; each parse works only on its arguments, shared preferences and the
 * EventTrace reporter, so the synchronized methods serialize whole calls rather than guard state.
 */
public class JSONParser {

    /**
     * The single shared instance; it is created on the first getInstance call and is never reset
     * in this class.
     */
    private static JSONParser sJSONParser;

    /**
     * Static and synchronized, so two threads calling at once cannot create two instances; every
     * later call returns the same object.
     */
    public static synchronized JSONParser getInstance() {
        if (sJSONParser == null) {
            sJSONParser = new JSONParser();
        }
        return sJSONParser;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private JSONParser() {

    }

    /**
     * 解析广告配置数据
     *
     * @param appId    appId
     * @param initData 广告数据
     * @return space 配置字符串，未保存时为空串
     */
    public synchronized String parserInitConfigData(String appId, String initData, Context ctx) {
        // Status code for the report. It keeps this default when initData is empty, is not valid
        // JSON, or has no "code" field. Otherwise it takes the response's own code, even when that
        // is not the success value.
        int code = 10006;
        // Stays null unless an accepted "space" object has at least one key, in which case
        // RepoConfig receives null instead of an empty string.
        StringBuilder repoBuilder = null;
        // Return value; it stays the empty string unless "space" is accepted and saved below, so
        // callers can read empty as nothing stored.
        String spaceConfig = "";
        if (!TextUtils.isEmpty(initData)) {
            String tempStr = initData;
            L.i("以下为完整配置输出：");
            // Logs the raw response in 1000-character pieces. The loop stops once 1001 or fewer
            // characters remain, so 2500 characters log as 1000, 1000 and 500, while exactly 1001
            // characters log as one line.
            while (tempStr.length() > 1000 + 1) {
                L.i(tempStr.substring(0, 1000));
                tempStr = tempStr.substring(1000);
            }
            L.i(tempStr);
            try {
                // A malformed string throws here and lands in the JSONException handler, which
                // skips every preference write but still sends the report with the default code.
                JSONObject object = new JSONObject(initData);
                if (object.has("code")) {
                    // optInt accepts a number or a numeric string, so 1 and "1" both give code 1,
                    // and both also pass the text comparison on the next line; a non-numeric value
                    // gives 0 but still replaces the default.
                    code = object.optInt("code");
                    if (!"1".equals(object.getString("code"))) {
                        L.i_r("Init config error response %1$s", new Object[]{initData});
                    } else {
                        // appId is stored only when it is non-empty, so a null or empty appId
                        // leaves any earlier stored value in place.
                        if (appId != null && !"".equals(appId)) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "app_id", appId);
                        }
                        // getJSONObject throws when "data" is missing or is not an object, and
                        // then no field below is written.
                        JSONObject data = object.getJSONObject("data");
                        // Each field below is copied only when present. A field of the wrong type,
                        // such as a non-numeric adAnimation, throws and stops all fields after it,
                        // while those already written remain.
                        if (data.has("adAnimation")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "adAnimation", data.getInt("adAnimation"));
                        }
                        if (data.has("getadUrl")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "getadUrl", data.getString("getadUrl"));
                        }

                        if (data.has("repoUrl")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "repoUrl", data.getString("repoUrl"));
                        }
                        if (data.has("adSwitch")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "adSwitch", data.getInt("adSwitch"));
                        }

                        if (data.has("getadFreq")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "getadFreq", data.getInt("getadFreq"));
                        }

                        if (data.has("timeoutCount")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "timeoutCount", data.getInt("timeoutCount"));
                        }

                        if (data.has("timeoutTime")) {
                            // The three timing values are multiplied by 1000 before storing, so a
                            // server value of 5 is saved as 5000; readers of these keys get the
                            // scaled number.
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "timeoutTime", data.getInt("timeoutTime") * 1000);
                        }

                        if (data.has("timeoutWaitTime")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "timeoutWaitTime", data.getInt("timeoutWaitTime") * 1000);
                        }

                        if (data.has("configFreqTime")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "configFreqTime", data.getInt("configFreqTime") * 1000);
                        }

                        if (data.has("cssnId")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "cssnId", data.getString("cssnId"));
                        }

                        if (data.has("verifykey")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "verifykey", data.getString("verifykey"));
                        }
                        if (data.has("keyWord")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "keyWord", data.getString("keyWord"));
                            // Called right after the keyWord write, so anything it reads from
                            // preferences already holds the new value.
                            HawkNativeAdapter.updateFilter(ctx);
                        }
                        if (data.has("getconfUrls")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "getconfUrls", data.getString("getconfUrls"));
                        }
                        if (data.has("space")) {
                            // Read as text and parsed again by JsonPraseUtil rather than taken as
                            // a nested object.
                            String space = data.getString("space");
                            JSONObject spaceJson = JsonPraseUtil.praseJsonStr(space);
                            // Accepted only if the text parses to a non-empty object. Otherwise
                            // nothing about "space" is stored, no success flags change, initDu is
                            // not called and the method returns an empty string.
                            if (!TextUtils.isEmpty(space) && spaceJson != null && spaceJson.length() > 0) {
                                spaceConfig = space;
                                SharedPreferenceUtils.addToSharedPreferences(ctx, "space", space);
                                // configFirstSuccessTime is written only while it is absent or not
                                // positive, so it keeps the time of the first accepted
                                // configuration; configSuccessTime below is overwritten on every
                                // accepted one.
                                long configFirstSuccessTime = SharedPreferenceUtils.getValueOfSharedPreferences(ctx,
                                        "configFirstSuccessTime", (long) 0);
                                if (configFirstSuccessTime <= 0) {
                                    SharedPreferenceUtils.addToSharedPreferences(ctx, "configFirstSuccessTime",
                                            System.currentTimeMillis());
                                }
                                SharedPreferenceUtils.addToSharedPreferences(ctx, "is_init_config", true);
                                SharedPreferenceUtils.addToSharedPreferences(ctx, "configSuccessTime",
                                        System.currentTimeMillis());
                                // Records which SDK version code wrote this configuration.
                                SharedPreferenceUtils.addToSharedPreferences(ctx, "appVersionCode",
                                        Constants.versionCode);
                                L.i_r("Init config success");
                                // Both lists stay null until an entry with the BAIDU platform id
                                // appears. baiduArray is created on that first match even when
                                // every matching entry is type 6, so it can reach initDu empty.
                                List<String> baiduArray = null;
                                List<String> baiduVideoArray = null;
                                Iterator<String> keys = spaceJson.keys();
                                if (keys != null) {
                                    // 上报格式：key:id-spaceKey-weight,...;key:...
                                    while (keys.hasNext()) {
                                        String jsonKey = keys.next();
                                        // Separates slots with ";" and creates the builder lazily,
                                        // so the first slot gets no leading separator.
                                        if (repoBuilder != null) {
                                            repoBuilder.append(";");
                                        } else {
                                            repoBuilder = new StringBuilder();
                                        }
                                        repoBuilder.append(jsonKey);
                                        repoBuilder.append(":");
                                        // A slot whose value is not an object still contributes
                                        // "key:" with nothing after the colon.
                                        JSONObject jsonObject = spaceJson.optJSONObject(jsonKey);
                                        if (jsonObject != null) {
                                            // Read once per slot; it decides which list receives
                                            // that slot's platform ids, and a missing type reads
                                            // as 0.
                                            int type = jsonObject.optInt("type");
                                            JSONArray levSdkArray = jsonObject.optJSONArray("levSdk");
                                            if (levSdkArray != null && levSdkArray.length() > 0) {
                                                for (int i = 0; i < levSdkArray.length(); i++) {
                                                    JSONObject sdkObject = levSdkArray.getJSONObject(i);
                                                    if (sdkObject != null) {
                                                        // Entries within one slot are comma separated. For
                                                        // example, slot "a" with levSdk
                                                        // [{"id":3,"spaceKey":"k","weight":10},{"id":5}]
                                                        // appends "a:3-k-10,5--1", since a missing spaceKey
                                                        // is empty and a missing weight is -1.
                                                        if (i > 0) {
                                                            repoBuilder.append(",");
                                                        }
                                                        int id = sdkObject.optInt("id", 0);
                                                        repoBuilder.append(id);
                                                        repoBuilder.append("-");
                                                        String pid = sdkObject.optString("spaceKey", "");
                                                        repoBuilder.append(pid);
                                                        repoBuilder.append("-");
                                                        repoBuilder.append(sdkObject.optInt("weight", -1));
                                                        // Only entries with the BAIDU platform id are
                                                        // collected. Type 6 slots feed the video list and
                                                        // every other type feeds the native list, with
                                                        // duplicates kept.
                                                        if (id == HawkAdPlatform.PlatForms.BAIDU.id) {
                                                            if (baiduArray == null) {
                                                                baiduArray = new ArrayList<>();
                                                            }
                                                            if (type == 6) {
                                                                if (baiduVideoArray == null) {
                                                                    baiduVideoArray = new ArrayList<>();
                                                                }
                                                                baiduVideoArray.add(pid);
                                                            } else {
                                                                baiduArray.add(pid);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Called once per accepted configuration, after all slots are
                                // scanned; with both lists null, initDu builds an empty string and
                                // initializes nothing.
                                initDu(ctx, baiduArray, baiduVideoArray);
                            }
                        }
                        // Written after the space handling, so a failure inside it leaves adApi
                        // and reportInterval unwritten; reportInterval uses optInt, so a
                        // non-numeric value is stored as 0 instead of throwing.
                        if (data.has("adApi")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "adApi", data.getString("adApi"));
                        }
                        if (data.has("reportInterval")) {
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "reportInterval", data.optInt("reportInterval"));
                        }
                    }
                }
            } catch (JSONException e) {
                // Logs the full response; the report below still runs, carrying whatever code and
                // slot string were reached before the failure.
                L.e_r(e, "json parse error: %1$s", new Object[]{initData});
            } catch (Throwable e) {
                // Any other throwable is logged and swallowed, so the report and the return below
                // still run.
                L.e(e);
            }
        }
        // Sent on every call, including one with empty input, so each configuration attempt
        // produces one RepoConfig.
        EventTrace.getInstance(ctx, false).repoEvent(new RepoConfig(repoBuilder == null ? null : repoBuilder.toString(), code));
        return spaceConfig;
    }



    /**
     * Builds a JSON string from the collected ids and passes it to static init(Context, String)
     * methods found by reflection. With native ids n1 and video id v1 the string is {"native":
     * [{"pid":"n1"}],"video": [{"pid":"v1"}]}. With native ids only, the native array is followed
     * by a fixed "list" entry. With video ids only, they sit under "vedio". When both lists are
     * null or empty the string stays empty.
     */
    public synchronized void initDu(Context context, List<String> nativeArray, List<String> videoArray) {
        try {
            StringBuilder str = new StringBuilder();
            if (nativeArray != null && nativeArray.size() > 0) {
                str.append("{\"native\": [");
                for (int i = 0; i < nativeArray.size(); i++) {
                    // The video array, or the fixed list entry, is appended while the last native
                    // id is written, which also closes the outer object; every earlier id ends
                    // with a comma.
                    if (i == nativeArray.size() - 1) {
                        str.append("{\"pid\":\"" + nativeArray.get(i) + "\"}");
                        if (videoArray != null && videoArray.size() > 0) {
                            str.append("],\"video\": [");
                            for (int j = 0; j < videoArray.size(); j++) {
                                if (j == videoArray.size() - 1) {
                                    str.append("{\"pid\":\"" + videoArray.get(j) + "\"}");
                                    str.append("]}");
                                } else {
                                    str.append("{\"pid\":\"" + videoArray.get(j) + "\"},");
                                }
                            }
                        } else {
                            str.append("],\"list\":[{\"pid\":\"150175\"}]}");
                        }
                    } else {
                        str.append("{\"pid\":\"" + nativeArray.get(i) + "\"},");
                    }
                }
            } else if (videoArray != null && videoArray.size() > 0) {
                str.append("{\"vedio\": [");
                for (int j = 0; j < videoArray.size(); j++) {
                    if (j == videoArray.size() - 1) {
                        str.append("{\"pid\":\"" + videoArray.get(j) + "\"}");
                        str.append("]}");
                    } else {
                        str.append("{\"pid\":\"" + videoArray.get(j) + "\"},");
                    }
                }
            }
            L.i("baidu config str :" + str);
            // Nothing is initialized when both lists are empty or null, since the builder then
            // stays empty.
            if (!TextUtils.isEmpty(str)) {
                // Looked up by name at run time; if the class is absent, only the exception
                // message is logged.
                Class<?> baiduClass = Class.forName("com.duapps.ad.base.DuAdNetwork");
                Method init = baiduClass.getDeclaredMethod("init", Context.class, String.class);
                // The method is static, so the target is null. This first class receives the whole
                // string, even when it holds only video ids.
                init.invoke(null, context, str.toString());
                // The second class is initialized only when video ids exist, and it gets the same
                // combined string rather than a video-only one.
                if (videoArray != null && videoArray.size() > 0) {
                    Class<?> videoClass = Class.forName("com.duapps.ad.video.DuVideoAdSDK");
                    Method initmethod = videoClass.getDeclaredMethod("init", Context.class, String.class);
                    initmethod.invoke(null, context, str.toString());
                }


            }
        } catch (ClassNotFoundException e) {
            L.e(e.getMessage());
        } catch (Throwable e) {
            // Any other failure, such as a missing method or an exception thrown inside init, is
            // logged and not rethrown.
            L.e(e);
        }
    }

    /**
     * Never returns null. Empty input, a non-success code or a parse failure yields a NativeData
     * with nothing set, and a failure midway keeps the fields set before it; only JSONException is
     * caught.
     */
    public synchronized NativeData parseNativeData(String nativeJson) {
        NativeData nativeData = new NativeData();
        if (!TextUtils.isEmpty(nativeJson)) {
            try {
                JSONObject object = new JSONObject(nativeJson);
                // Success requires "code" to read as the text "1"; unlike the configuration
                // parser, no status is reported here.
                if (object.has("code") && "1".equals(object.getString("code"))) {
                    JSONObject data = object.getJSONObject("data");
                    if (data.has("clickTarget")) {
                        nativeData.setClickTarget(JsonPraseUtil.getStr4JsonObj(data,"clickTarget"));
                    }
                    if (data.has("clickReport")) {
                        // Report lists keep server order. A present but empty array gives an empty
                        // list and an absent key leaves the field unset, while a non-array value
                        // throws and stops the rest of the parse.
                        JSONArray clickArry = data.getJSONArray("clickReport");
                        List<String> list = null;
                        if (clickArry != null) {
                            list = new ArrayList<>();
                            for (int i = 0; i < clickArry.length(); i ++) {
                                // getString turns non-string elements into text, so a numeric
                                // entry becomes its decimal string.
                                list.add(clickArry.getString(i));
                            }
                        }
                        nativeData.setClickReport(list);
                    }
                    if (data.has("loadReport")) {
                        JSONArray loadArray = data.getJSONArray("loadReport");
                        List<String> list = null;
                        if (loadArray != null) {
                            list = new ArrayList<>();
                            for (int i = 0; i < loadArray.length(); i ++) {
                                list.add(loadArray.getString(i));
                            }
                        }
                        nativeData.setLoadReport(list);
                    }
                    if (data.has("exposeReport")) {
                        JSONArray exposeArray = data.getJSONArray("exposeReport");
                        List<String> list = null;
                        if (exposeArray != null) {
                            list = new ArrayList<>();
                            for (int i = 0; i < exposeArray.length(); i ++) {
                                list.add(exposeArray.getString(i));
                            }
                        }
                        nativeData.setExposeReport(list);
                    }
                    if (data.has("content")) {
                        // Optional; without it the result holds only the click target and report
                        // URLs.
                        JSONObject content = data.getJSONObject("content");
                        if (content.has("title")) {
                            nativeData.setTitle(JsonPraseUtil.getStr4JsonObj(content,"title"));
                        }
                        if (content.has("text")) {
                            nativeData.setText(JsonPraseUtil.getStr4JsonObj(content,"text"));
                        }
                        if (content.has("icon")) {
                            JSONArray iconArray = content.getJSONArray("icon");
                            List<Image> list = null;
                            if (iconArray != null) {
                                list = new ArrayList<>();
                                for (int i = 0; i < iconArray.length(); i ++) {
                                    // Each element must be an object, or getJSONObject throws and
                                    // parsing stops with the fields set so far; width, height and
                                    // url are read through JsonPraseUtil helpers.
                                    JSONObject obj = iconArray.getJSONObject(i);
                                    Image image = new Image();
                                    image.setWidth(JsonPraseUtil.getInt4JsonObj(obj, "width"));
                                    image.setHeight(JsonPraseUtil.getInt4JsonObj(obj, "height"));
                                    image.setUrl(JsonPraseUtil.getStr4JsonObj(obj, "url"));
                                    list.add(image);
                                }
                            }
                            nativeData.setIcon(list);
                        }
                        if (content.has("screenshots")) {
                            // Screenshots use the same element layout as icons.
                            JSONArray screenshotsArray = content.getJSONArray("screenshots");
                            List<Image> list = null;
                            if (screenshotsArray != null) {
                                list = new ArrayList<>();
                                for (int i = 0; i < screenshotsArray.length(); i ++) {
                                    JSONObject obj = screenshotsArray.getJSONObject(i);
                                    Image image = new Image();
                                    image.setWidth(JsonPraseUtil.getInt4JsonObj(obj, "width"));
                                    image.setHeight(JsonPraseUtil.getInt4JsonObj(obj, "height"));
                                    image.setUrl(JsonPraseUtil.getStr4JsonObj(obj, "url"));
                                    list.add(image);
                                }
                            }
                            nativeData.setScreenshots(list);
                        }

                        if (content.has("cta")) {
                            nativeData.setCta(JsonPraseUtil.getStr4JsonObj(content,"cta"));
                        }
                        if (content.has("rating")) {

                        }
                    }
                } else {
                    L.i_r("Init config error response %1$s", new Object[]{nativeJson});
                }
            } catch (JSONException e) {
                L.e_r(e, "parse native json error", new Object[0]);
            }
        }
        return nativeData;
    }

    /**
     * Never returns null. It builds one DefaultNativeData per element of data.content and, after a
     * complete successful list, caches the verify key, time and raw JSON in preferences.
     */
    public synchronized List<DefaultNativeData> parseDefaultNativeData(String json, Context ctx) {
        List<DefaultNativeData> datas = new ArrayList<>();
        String verifyKey = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // Reported before the success check, so every response that parses as JSON
                // produces one RepoIALoad; a missing or non-numeric code is reported as -1.
                int defaultAdCode = object.optInt("code", -1);
                EventTrace.getInstance(ctx, false).repoEvent(new RepoIALoad(defaultAdCode));
                if (object.has("code") && "1".equals(object.getString("code"))) {
                    JSONObject data = object.getJSONObject("data");
                    if (data.has("verifyKey")) {
                        verifyKey = JsonPraseUtil.getStr4JsonObj(data,"verifyKey");
                    }
                    if (data.has("content")) {
                        JSONArray content = data.getJSONArray("content");
                        if (content != null) {
                            for (int i = 0; i < content.length(); i ++) {
                                // A non-object element throws here and ends the loop; entries
                                // added so far are still returned, but the preference writes below
                                // are skipped.
                                JSONObject contentObj = content.getJSONObject(i);
                                if (contentObj == null) {
                                    continue;
                                }
                                DefaultNativeData defaultNativeData = new DefaultNativeData();
                                // Defaults to the empty string, so a clash report for an entry
                                // without adId carries "".
                                String adId = "";
                                if (contentObj.has("adId")) {
                                    adId = contentObj.getString("adId");
                                    defaultNativeData.setAdId(adId);
                                }
                                if (contentObj.has("packageName")) {
                                    String packageName = contentObj.getString("packageName");
                                    defaultNativeData.setPackageName(packageName);
                                    // An installed package is only reported; the entry is still
                                    // added to the list.
                                    if (Utils.isPackageInstall(ctx, packageName)) {
                                        EventTrace.getInstance(ctx, false).repoEvent(new RepoIAClash(adId));
                                    }
                                }
                                if (contentObj.has("type")) {
                                    defaultNativeData.setType(contentObj.getInt("type"));
                                }
                                if (contentObj.has("adType")) {
                                    defaultNativeData.setAdType(contentObj.getInt("adType"));
                                }
                                if (contentObj.has("weight")) {
                                    defaultNativeData.setWeight(contentObj.getInt("weight"));
                                }
                                if (contentObj.has("materiel")) {
                                    // Materiel fields are renamed on the way in: desc becomes
                                    // text, ctaText becomes cta and pic becomes screenshots.
                                    JSONObject md = contentObj.getJSONObject("materiel");
                                    if (md != null) {
                                        NativeData nativeData = new NativeData();
                                        if (md.has("title")) {
                                            nativeData.setTitle(JsonPraseUtil.getStr4JsonObj(md, "title"));
                                        }
                                        if (md.has("desc")) {
                                            nativeData.setText(JsonPraseUtil.getStr4JsonObj(md, "desc"));
                                        }
                                        if (md.has("ctaText")) {
                                            nativeData.setCta(JsonPraseUtil.getStr4JsonObj(md, "ctaText"));
                                        }
                                        if (md.has("icon")) {
                                            JSONArray iconArray = md.getJSONArray("icon");
                                            List<Image> list = null;
                                            if (iconArray != null) {
                                                list = new ArrayList<>();
                                                for (int x = 0; x < iconArray.length(); x ++) {
                                                    JSONObject obj = iconArray.getJSONObject(x);
                                                    Image image = new Image();
                                                    image.setWidth(JsonPraseUtil.getInt4JsonObj(obj, "width"));
                                                    image.setHeight(JsonPraseUtil.getInt4JsonObj(obj, "height"));
                                                    image.setUrl(JsonPraseUtil.getStr4JsonObj(obj, "url"));
                                                    list.add(image);
                                                }
                                            }
                                            nativeData.setIcon(list);
                                        }
                                        if (md.has("pic")) {
                                            JSONArray screenshotsArray = md.getJSONArray("pic");
                                            List<Image> list = null;
                                            if (screenshotsArray != null) {
                                                list = new ArrayList<>();
                                                for (int x = 0; x < screenshotsArray.length(); x ++) {
                                                    JSONObject obj = screenshotsArray.getJSONObject(x);
                                                    Image image = new Image();
                                                    image.setWidth(JsonPraseUtil.getInt4JsonObj(obj, "width"));
                                                    image.setHeight(JsonPraseUtil.getInt4JsonObj(obj, "height"));
                                                    image.setUrl(JsonPraseUtil.getStr4JsonObj(obj, "url"));
                                                    list.add(image);
                                                }
                                            }
                                            nativeData.setScreenshots(list);
                                        }
                                        if (md.has("clickTarget")) {
                                            // getString turns a non-string value into text instead
                                            // of rejecting it.
                                            nativeData.setClickTarget(md.getString("clickTarget"));
                                        }
                                        defaultNativeData.setMateriel(nativeData);
                                    }
                                }
                                // Every element that gets this far is added, with or without
                                // materiel, so an entry may carry no NativeData.
                                datas.add(defaultNativeData);
                            }
                            // Written only after the whole array has parsed and only when
                            // "content" exists; a success response without content returns an
                            // empty list and leaves the cached values untouched.
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "defaultNativeSuccess", true);
                            // Stored as an empty string when the response has no verifyKey,
                            // replacing any earlier key.
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "defaultNativeVerifykey", verifyKey);
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "defaultNativeTime", System.currentTimeMillis());
                            // Caches the raw response string unchanged, not the parsed list.
                            SharedPreferenceUtils.addToSharedPreferences(ctx, "defaultNativeData", json);
                        }
                    }

                } else {
                    // A non-success response returns an empty list and changes no preferences.
                    L.i_r("Init config error response %1$s", new Object[]{json});
                }
            } catch (JSONException e) {
                // Only JSONException is caught; the returned list holds the entries completed
                // before the failure.
                L.e_r(e, "parse native json error", new Object[0]);
            }
        }
        return datas;
    }


}
