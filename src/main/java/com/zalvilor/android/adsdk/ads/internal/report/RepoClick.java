/*
 * Builds a click report (type 4) for a third-party ad unit and includes the session id as "ssnId".
 * getParams wraps one "POLY_CLICK" entry in the "data" array of the base JSON from
 * Tools.getRepoBaseJson. Both isInstant and isNecessaryReport return true unconditionally.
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
 * Record the click event
 */
public class RepoClick extends ReportBase implements ReportEvent {

    public RepoClick(int platformId, String hkUnitId, String thirdPartySpIds, String ssid, int typeCode) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoClick:repoType=4");
        }
        this.reportType = 4;
        this.platFormType = platformId;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartySpIds;
        this.typeCode = typeCode;
        this.sessionId = ssid;
    }

    /**
     * Convert the repo to json
     *
     * @return JSONObject
     */
    @Override
    public JSONObject getParams(Context context) {
        // A JSONException is caught and printed, and the entry is still returned with whatever
        // keys were put before the failure.
        JSONObject repoObject = new JSONObject();
        try {
            repoObject.put("eventname", "POLY_CLICK");
            repoObject.put("spaceId", getHkUnitId());
            repoObject.put("thirdPartySpIds", getThirdPartyUnitId());
            repoObject.put("platformId", getPlatFormType());
            repoObject.put("typeCode", getTypeCode());
            repoObject.put("count", 1);
            // A null session id makes JSONObject.put remove the key, so "ssnId" is left out
            // instead of being sent as null.
            repoObject.put("ssnId", getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(repoObject);

        JSONObject mainObject = Tools.getRepoBaseJson(context);

        try {
            mainObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainObject;
    }

    @Override
    public boolean isNecessaryReport() {
        return true;
    }

    @Override
    public boolean isInstant() {
        // true marks a click as an instant event, unlike the request, load and failure reports in
        // this package, which return false.
        return true;
    }
}
