/*
 * Builds report type 5 for a successful ad load, carrying platform, space ids, type code and the
 * load time. getParams wraps the single event in a "data" array on the base object from
 * Tools.getRepoBaseJson. The event is not instant, matching the class comment that it is cached
 * before sending. Whether it is necessary comes from the constructor flag, and the stored session
 * id is not written into the event.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告请求成功
 * 需要缓存发送出去
 */
public class RepoSuccess extends ReportBase implements ReportEvent {
    /**
     * 广告加载时间
     */
    private long time;

    {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoSuccess:repoType=5", new Object[0]);
        }
    }

    public RepoSuccess(int platFormType, String spaceId, String thirdId, String sessionId, long time, int typeCode, boolean isReport) {
        this.reportType = 5;
        this.platFormType = platFormType;
        this.hkUnitId = spaceId;
        this.thirdPartyUnitId = thirdId;
        this.typeCode = typeCode;
        this.time = time;
        this.isReport = isReport;
        this.sessionId = sessionId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public JSONObject getParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("eventname", "POLY_LOAD_SUCC");
            json.put("spaceId", getHkUnitId());
            json.put("thirdPartySpIds", getThirdPartyUnitId());
            json.put("platformId", getPlatFormType());
            json.put("typeCode", getTypeCode());
            json.put("count", 1);
            // Sent as a string, so a time of 1500 becomes "1500" rather than a JSON number.
            json.put("st", String.valueOf(getTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);
        json = Tools.getRepoBaseJson(context);
        try {
            json.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean isNecessaryReport() {
        // Echoes the isReport value passed to the constructor.
        return isReport;
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}
