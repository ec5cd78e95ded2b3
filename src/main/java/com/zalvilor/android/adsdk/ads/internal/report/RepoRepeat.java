/*
 * Builds report type 28 for a repeat event keyed by platform, space id, third-party space id and
 * ad id. getParams puts one event object inside a "data" array on the base object from
 * Tools.getRepoBaseJson. Unlike the show events, it sends no session id and no type code, and it
 * is not instant. Whether it must be reported comes from the constructor flag.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoRepeat extends ReportBase implements ReportEvent {
    /**
     * 展示事件id
     */
    private String adId;

    {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoRepeat:repoType=28", new Object[0]);
        }
    }

    public RepoRepeat(int platFormType, String spaceId, String thirdId, String adId, boolean isReport) {
        this.reportType = 28;
        this.platFormType = platFormType;
        this.hkUnitId = spaceId;
        this.thirdPartyUnitId = thirdId;
        this.adId = adId;
        // Returned unchanged by isNecessaryReport, so the code creating the event decides whether
        // it is required.
        this.isReport = isReport;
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
            json.put("eventname", "POLY_REPEAT");
            json.put("spaceId", getHkUnitId());
            // A null third-party id is sent as the string NIL by getThirdPartyUnitId.
            json.put("thirdPartySpIds", getThirdPartyUnitId());
            json.put("platformId", getPlatFormType());
            json.put("adId", getAdId());
            json.put("count", 1);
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
        return isReport;
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}
