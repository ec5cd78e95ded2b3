/*
 * Builds report type 3 for an ad show, carrying platform, space ids, type code and the session id
 * as ssnId. These go in one event inside a "data" array on the base object from
 * Tools.getRepoBaseJson. It is always instant and always necessary, so no caller flag affects how
 * it is sent.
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
 * 广告展示事件
 * 需要实时发送出去
 */
public class RepoShow extends ReportBase implements ReportEvent {
    {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoShow:repoType=3", new Object[0]);
        }
    }

    /**
     * Takes no isReport flag because isNecessaryReport returns true for every instance of this
     * event.
     */
    public RepoShow(int platformId, String hkUnitId, String thirdPartyUnitId, String sessionId, int typeCode) {
        this.reportType = 3;
        this.platFormType = platformId;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartyUnitId;
        this.typeCode = typeCode;
        this.sessionId = sessionId;
    }

    @Override
    public JSONObject getParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("eventname", "POLY_SHOW");
            json.put("spaceId", getHkUnitId());
            json.put("thirdPartySpIds", getThirdPartyUnitId());
            json.put("platformId", getPlatFormType());
            json.put("typeCode", getTypeCode());
            json.put("count", 1);
            // A null session id is sent as the string NIL by getSessionId.
            json.put("ssnId", getSessionId());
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
    public boolean isInstant() {
        // Marked instant, matching the class comment that this event is sent in real time.
        return true;
    }

    @Override
    public boolean isNecessaryReport() {
        return true;
    }
}
