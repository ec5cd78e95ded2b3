/*
 * Builds a configuration report (type 1) that carries a push-spaces string and a config code.
 * getParams wraps one "POLY_CONFIG" entry in the "data" array of the base JSON from
 * Tools.getRepoBaseJson. The report is always necessary but not instant, and it has no unit,
 * platform or session fields.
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
 * Record the push spaces event and the config code
 */
public class RepoConfig extends ReportBase implements ReportEvent {

    /**
     * May be null; getPushSpaces replaces null with "NIL" when the value is read.
     */
    private String pushSpaces;
    private int configCode;

    public RepoConfig(String pushSpaces, int configCode) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoConfig:repoType=1");
        }
        this.reportType = 1;
        this.pushSpaces = pushSpaces;
        this.configCode = configCode;
    }

    public String getPushSpaces() {
        // "NIL" replaces null because JSONObject.put with a null value removes the key, so without
        // it "pushSpaces" would disappear from the entry; for example, a null pushSpaces produces
        // "pushSpaces":"NIL".
        String pushSpacesStr = this.pushSpaces == null ? "NIL" : this.pushSpaces;
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent config_pushSpaces=" + pushSpacesStr);
        }
        return pushSpacesStr;
    }

    public void setPushSpaces(String pushSpaces) {
        this.pushSpaces = pushSpaces;
    }

    public int getConfigCode() {
        return configCode;
    }

    public void setConfigCode(int configCode) {
        this.configCode = configCode;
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
            repoObject.put("eventname", "POLY_CONFIG");

            // Reads through the getter so that the "NIL" replacement and its debug line apply.
            repoObject.put("pushSpaces", getPushSpaces());
            repoObject.put("configCode", getConfigCode());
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
        // Config reports are always marked necessary.
        return true;
    }

}
