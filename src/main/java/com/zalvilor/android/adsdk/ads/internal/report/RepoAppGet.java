/*
 * Builds a report (type 22) of an ad request sent to a third-party platform, recording in hasAd
 * whether an ad came back. The constructor fills the inherited ReportBase fields. getParams later
 * turns them into one "POLY_APP_REQUEST" entry inside the "data" array of the base JSON returned
 * by Tools.getRepoBaseJson. The event is queued rather than sent at once, and the caller's flag
 * decides whether it is a necessary report.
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
 * Record an ad request to a 3rd party platform
 */
public class RepoAppGet extends ReportBase implements ReportEvent {

    /**
     * Request result, sent unchanged under "hasAd"; the code places no limit on it beyond being an
     * int.
     */
    private int hasAd;

    public RepoAppGet(int platformId, String hkUnitId, String thirdPartySpIds, String ssid,
                      int typeCode, int hasAd, boolean isNecessaryReport) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoAppGet:repoType=22");
        }
        this.reportType = 22;
        this.platFormType = platformId;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartySpIds;
        this.typeCode = typeCode;
        this.hasAd = hasAd;
        this.isReport = isNecessaryReport;
        this.sessionId = ssid;
    }

    public int getHasAd() {
        return hasAd;
    }

    public void setHasAd(int hasAd) {
        this.hasAd = hasAd;
    }

    /**
     * Convert the repo to json
     *
     * @return JSONObject
     */
    @Override
    public JSONObject getParams(Context context) {
        // A JSONException from any put is caught and its stack trace printed; the partly filled
        // object is still wrapped and returned, so callers never see the exception.
        JSONObject repoObject = new JSONObject();
        try {
            repoObject.put("eventname", "POLY_APP_REQUEST");
            repoObject.put("spaceId", getHkUnitId());
            repoObject.put("thirdPartySpIds", getThirdPartyUnitId());
            repoObject.put("platformId", getPlatFormType());
            repoObject.put("typeCode", getTypeCode());
            // "count" is fixed at 1 because each instance stands for one occurrence of the event.
            repoObject.put("count", 1);
            repoObject.put("hasAd", getHasAd());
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
    public boolean isInstant() {
        return false;
    }

    @Override
    public boolean isNecessaryReport() {
        // Returns the isNecessaryReport argument given to the constructor.
        return isReport;
    }
}
