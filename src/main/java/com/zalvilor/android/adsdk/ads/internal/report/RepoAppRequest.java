/*
 * Builds a report (type 21) of loading ads into memory for one unit, with the number loaded sent
 * as "loadSpCount". getParams wraps a single "POLY_APP_LOAD" entry in the "data" array of the base
 * JSON from Tools.getRepoBaseJson. The report is neither instant nor marked necessary.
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
 * Load ad to memory
 */
public class RepoAppRequest extends ReportBase implements ReportEvent {

    private JSONObject unitCount;
    private int count;

    /**
     * In debug builds unitCount must not be null, because its toString is called in the log line
     * before any field is set.
     */
    public RepoAppRequest(int typeCode, JSONObject unitCount, String hkUnitId, int count) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoAppRequest:repoType=21 unitCount:" + unitCount.toString());
        }
        this.reportType = 21;
        this.typeCode = typeCode;
        this.hkUnitId = hkUnitId;
        this.count = count;
        this.unitCount = unitCount;
    }

    public JSONObject getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(JSONObject unitCount) {
        this.unitCount = unitCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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
            repoObject.put("eventname", "POLY_APP_LOAD");
            repoObject.put("spaceId", getHkUnitId());
            repoObject.put("typeCode", getTypeCode());
            repoObject.put("count", 1);
            // "count" stays 1 for the single event and the loaded amount goes in "loadSpCount";
            // for example, count 3 gives "count":1 and "loadSpCount":3.
            repoObject.put("loadSpCount", getCount());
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
        // Always false, so a load report is never marked necessary.
        return false;
    }
    @Override
    public boolean isInstant() {
        return false;
    }
}
