/*
 * Builds report type 2 for an ad request, carrying platform, space ids and type code in one event.
 * That event is wrapped in a "data" array on the base object from Tools.getRepoBaseJson. The
 * session id is stored but not written into the event. The report is not instant, and
 * isNecessaryReport just returns the flag given to the constructor.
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
 * 广告请求事件
 */
public class RepoRequest extends ReportBase implements ReportEvent {

    {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoRequest:repoType=2", new Object[0]);
        }
    }

    public RepoRequest(int platformId, String hkUnitId, String thirdPartyUnitId, String sessionId, int typeCode, boolean isReport) {
        this.reportType = 2;
        this.platFormType = platformId;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartyUnitId;
        this.typeCode = typeCode;
        this.isReport = isReport;
        this.sessionId = sessionId;
    }

    @Override
    public JSONObject getParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("eventname", "POLY_REQUEST");
            json.put("spaceId", getHkUnitId());
            json.put("thirdPartySpIds", getThirdPartyUnitId());
            // Zero or negative platform ids are sent as 0 by getPlatFormType.
            json.put("platformId", getPlatFormType());
            json.put("typeCode", getTypeCode());
            json.put("count", 1);
        } catch (JSONException e) {
            // A failed put leaves the event with only the keys written before it, and the report
            // is still built and returned.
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
