/*
 * Builds a report (type 7) of the close button being clicked on a third-party ad unit. getParams
 * wraps one "POLY_CLOSE_CLICK" entry in the "data" array of the base JSON from
 * Tools.getRepoBaseJson. The event is always instant, and the constructor flag decides whether it
 * is necessary.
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
 * Record the close event
 */
public class RepoClose extends ReportBase implements ReportEvent {

    /**
     * typeCode is not assigned here, so "typeCode" in the output carries whatever value ReportBase
     * holds for it.
     */
    public RepoClose(int platformId, String hkUnitId, String thirdPartySpIds, String ssid, boolean isNecessaryReport) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoClose:repoType=7");
        }
        this.reportType = 7;
        this.platFormType = platformId;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartySpIds;
        this.isReport = isNecessaryReport;
        this.sessionId = ssid;
    }

    /**
     * Convert the repo to json
     *
     * @return JSONObject
     */
    @Override
    public JSONObject getParams(Context context) {
        JSONObject repoObject = new JSONObject();
        try {
            repoObject.put("eventname", "POLY_CLOSE_CLICK");
            repoObject.put("spaceId", getHkUnitId());
            repoObject.put("thirdPartySpIds", getThirdPartyUnitId());
            repoObject.put("platformId", getPlatFormType());
            repoObject.put("typeCode", getTypeCode());
            // "count" is 1 because one instance stands for one close click.
            repoObject.put("count", 1);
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
        // Returns the isNecessaryReport argument given to the constructor.
        return isReport;
    }

    @Override
    public boolean isInstant() {
        // Close events are instant whatever isNecessaryReport says.
        return true;
    }
}
