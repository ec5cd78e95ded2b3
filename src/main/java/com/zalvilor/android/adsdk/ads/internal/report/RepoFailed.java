/*
 * Builds a failure report (type 6) for when loading an ad from a third party fails, carrying the
 * platform's error code. The constructor stores the int code as text. getParams wraps one
 * "POLY_LOAD_FAIL" entry in the "data" array of the base JSON from Tools.getRepoBaseJson. The
 * report is queued rather than instant, and the constructor flag decides whether it is necessary.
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
 * Record the error code when fail to load ad from 3rd party
 */
public class RepoFailed extends ReportBase implements ReportEvent {

    /**
     * Held as a String even though the constructor takes an int, so the setter can store
     * non-numeric codes; a null value reads back as "NIL".
     */
    private String errorCode;

    public RepoFailed(int platformId, int errorCode, String hkUnitId, String thirdPartySpIds, String ssid
            , int typeCode, boolean isNecessaryReport) {
        if (BuildConfig.DEBUG) {
            L.i(true, "repoAdEvent RepoFailed:repoType=6");
        }
        this.reportType = 6;
        this.platFormType = platformId;
        this.hkUnitId = hkUnitId;
        this.thirdPartyUnitId = thirdPartySpIds;
        this.typeCode = typeCode;
        // Concatenating with "" turns the int into decimal text, so 3 becomes "3" and -1 becomes
        // "-1"; the constructor therefore never leaves this field null.
        this.errorCode = errorCode + "";
        this.isReport = isNecessaryReport;
        this.sessionId = ssid;
    }

    public String getErrorCode() {
        // Only a null stored through setErrorCode reaches the "NIL" branch.
        return this.errorCode == null ? "NIL" : this.errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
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
            repoObject.put("eventname", "POLY_LOAD_FAIL");
            repoObject.put("spaceId", getHkUnitId());
            repoObject.put("thirdPartySpIds", getThirdPartyUnitId());
            repoObject.put("platformId", getPlatFormType());
            repoObject.put("typeCode", getTypeCode());
            repoObject.put("count", 1);
            // Sent as a JSON string, not a number, for example "errorCode":"3".
            repoObject.put("errorCode", getErrorCode());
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
        return isReport;
    }

    @Override
    public boolean isInstant() {
        // Failure reports are stored for the periodic upload instead of being sent at once.
        return false;
    }

}
