/*
 * Builds a click report (type 23) for an ad, identified by unit, ad id and session, and adds an
 * "adType" worked out from the context by the inherited getAdType. getParams wraps one
 * "POLY_IA_CLICK" entry in the "data" array of the base JSON from Tools.getRepoBaseJson. The
 * report is both instant and necessary.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;

import com.zalvilor.android.adsdk.BuildConfig;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoIAClick extends ReportBase implements ReportEvent {
    private String adId;

    public RepoIAClick(String hkUnitId, String adId, String ssid) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoIAClick:repoType=23");
        }
        this.reportType = 23;
        this.hkUnitId = hkUnitId;
        this.adId = adId;
        this.sessionId = ssid;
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
            repoObject.put("eventname", "POLY_IA_CLICK");
            repoObject.put("spaceId", getHkUnitId());
            repoObject.put("adId", getAdId());

            // Among these report classes, this is the only key computed from the context when the
            // report is serialized; the others come from fields set earlier.
            repoObject.put("adType", getAdType(context));

            repoObject.put("count", 1);
            // A null session id makes JSONObject.put leave out "ssnId".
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
    public boolean isInstant() {
        return true;
    }

    @Override
    public boolean isNecessaryReport() {
        return true;
    }
}
