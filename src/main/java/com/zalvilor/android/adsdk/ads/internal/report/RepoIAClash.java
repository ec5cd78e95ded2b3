/*
 * Builds a report (type 26) that carries only an ad id, as one "POLY_IA_CLASH" entry in the "data"
 * array of the base JSON from Tools.getRepoBaseJson. The report is always necessary and never
 * instant.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoIAClash extends ReportBase implements ReportEvent {

    private String adId;

    public RepoIAClash(String adId) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoIAClash:repoType=26");
        }
        this.reportType = 26;
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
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
            repoObject.put("eventname", "POLY_IA_CLASH");
            // There is no "NIL" replacement here, so a null adId makes JSONObject.put leave the
            // "adId" key out.
            repoObject.put("adId", getAdId());
            // "count" is 1 because one instance stands for one occurrence.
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
    public boolean isInstant() {
        return false;
    }

    @Override
    public boolean isNecessaryReport() {
        return true;
    }

}
