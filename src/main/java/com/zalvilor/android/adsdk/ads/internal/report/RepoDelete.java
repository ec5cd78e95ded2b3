/*
 * Builds a report (type 27) that an expired ad was deleted, naming the platform, the unit and the
 * ad id. getParams wraps one "POLY_EXPIRED_DEL" entry in the "data" array of the base JSON from
 * Tools.getRepoBaseJson. The report is not instant, and the constructor flag decides whether it is
 * necessary. No typeCode or session id is put in the entry.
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
 * Report: expired ad deleted
 */
public class RepoDelete extends ReportBase implements ReportEvent {

    private String adId;

    public RepoDelete(int platformId, String hkUnitId, String thirdPartySpIds, String adId, boolean isNecessaryReport) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoDelete:repoType=27");
        }
        this.reportType = 27;
        this.platFormType = platformId;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartySpIds;
        this.adId = adId;
        this.isReport = isNecessaryReport;
    }

    public String getAdId() {
        // A null adId is sent as "NIL" so that the "adId" key is kept; JSONObject.put with a null
        // value would remove it.
        return this.adId == null ? "NIL" : this.adId;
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
            repoObject.put("eventname", "POLY_EXPIRED_DEL");
            repoObject.put("spaceId", getHkUnitId());
            repoObject.put("thirdPartySpIds", getThirdPartyUnitId());
            repoObject.put("platformId", getPlatFormType());
            repoObject.put("adId", getAdId());
            // "count" is 1 because one instance stands for one deleted ad.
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
        // Deletion reports wait for the batched upload instead of being sent at once.
        return false;
    }


}
