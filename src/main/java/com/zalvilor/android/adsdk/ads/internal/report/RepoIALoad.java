/*
 * Builds a report (type 25) that carries a single int code, as one "POLY_IA_LOAD" entry in the
 * "data" array of the base JSON from Tools.getRepoBaseJson. The report is always necessary and
 * never instant, and it has no unit, platform or session fields.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoIALoad extends ReportBase implements ReportEvent {

    /**
     * Sent as a JSON number under "code"; setCode can change it at any point before getParams
     * runs.
     */
    private int code;

    public RepoIALoad(int code) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoIALoad:repoType=25");
        }
        this.reportType = 25;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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
            repoObject.put("eventname", "POLY_IA_LOAD");
            repoObject.put("code", getCode());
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
