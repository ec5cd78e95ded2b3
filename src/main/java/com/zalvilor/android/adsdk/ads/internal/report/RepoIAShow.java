/*
 * Builds the report for a manually shown ad, type 24, identified by space id, ad id and session
 * id. getParams places one event object inside a "data" array on the base object returned by
 * Tools.getRepoBaseJson. The event's ad type comes from ReportBase.getAdType, which may read the
 * stored space config. The event is always flagged instant and always necessary.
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
 * 采集开发者采集手动展示事件
 */
public class RepoIAShow extends ReportBase implements ReportEvent {
    /**
     * 展示id
     */
    private String adId;

    {
        // Runs in debug builds only, once per instance, before the constructor body sets
        // reportType.
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoIAShow:repoType=24", new Object[0]);
        }
    }

    /**
     * 创建展示事件
     *
     * @param spaceId   广告位id
     * @param adId      展示id
     * @param sessionId 本次广告请求唯一id
     */
    public RepoIAShow(String spaceId, String adId, String sessionId) {
        this.reportType = 24;
        this.hkUnitId = spaceId;
        this.adId = adId;
        this.sessionId = sessionId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    @Override
    public JSONObject getParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("eventname", "POLY_IA_SHOW");
            json.put("spaceId", getHkUnitId());
            json.put("adId", getAdId());
            // Looked up by hkUnitId in the shared space map; 0 when the id is empty or not in the
            // map.
            json.put("adType", getAdType(context));
            json.put("count", 1);
            json.put("ssnId", getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        // The event object is already held by the array, so reusing the variable for the outer
        // object below loses nothing.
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
    public boolean isInstant() {
        return true;
    }

    @Override
    public boolean isNecessaryReport() {
        return true;
    }
}
