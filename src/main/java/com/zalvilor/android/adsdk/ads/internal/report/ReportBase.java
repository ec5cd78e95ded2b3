/*
 * Holds the fields shared by the report events and exposes them through getters. Those getters
 * replace null strings with NIL and non-positive platform ids with 0. getAdType maps a space id to
 * an ad type using a static map shared by every instance. That map is built once from the space
 * config stored in shared preferences under the key space.
 */
package com.zalvilor.android.adsdk.ads.internal.report;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.mediator.util.JsonPraseUtil;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ReportBase {
    protected String hkUnitId;
    protected int platFormType;
    protected String thirdPartyUnitId;
    protected int typeCode;
    protected boolean isReport;
    protected int reportType;
    protected String sessionId;

    /**
     * Shared by all reports, filled lazily by getAdType, and never cleared in this class.
     */
    private static HashMap<String, Integer> adTypeMap = null;

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getSessionId() {
        return sessionId == null ? "NIL" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getHkUnitId() {
        return hkUnitId == null ? "NIL" : hkUnitId;
    }

    public void setHkUnitId(String hkUnitId) {
        this.hkUnitId = hkUnitId;
    }

    public String getThirdPartyUnitId() {
        return thirdPartyUnitId == null ? "NIL" : thirdPartyUnitId;
    }

    public void setThirdPartyUnitId(String thirdPartyUnitId) {
        this.thirdPartyUnitId = thirdPartyUnitId;
    }

    public int getPlatFormType() {
        // For example, -3 and 0 both come back as 0, while 7 stays 7.
        return platFormType <= 0 ? 0 : platFormType;
    }

    public void setPlatFormType(int platFormType) {
        this.platFormType = platFormType;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getAdType(Context context) {
        int adType = 0;

        if (TextUtils.isEmpty(hkUnitId)) {
            return 0;
        }

        // A non-empty map counts as built, so later calls skip the preferences; an id missing from
        // it yields 0.
        if (adTypeMap != null && adTypeMap.size() > 0) {
            if (adTypeMap.get(hkUnitId) != null) {
                adType = adTypeMap.get(hkUnitId);
            }
            return adType;
        }

        // Build the space id -> ad type cache from the stored space config
        adTypeMap = new HashMap<>();
        String space = SharedPreferenceUtils.getValueOfSharedPreferences(context, "space", "");
        // With no stored config the map stays empty, so the next call reads the preferences again.
        if (TextUtils.isEmpty(space)) {
            return 0;
        }

        JSONObject json = JsonPraseUtil.praseJsonStr(space);
        if (null == json || json.length() <= 0) {
            // The map was just created empty, so this returns 0.
            return adTypeMap.get(hkUnitId) == null ? adType : adTypeMap.get(hkUnitId);
        }

        Iterator<String> iterator = json.keys();
        if (null == iterator) {
            return adTypeMap.get(hkUnitId) == null ? adType : adTypeMap.get(hkUnitId);
        }

        while (iterator.hasNext()) {
            String spaceId = iterator.next();
            JSONObject object = json.optJSONObject(spaceId);
            if (null == object) {
                continue;
            }
            // optInt gives 0 when type is missing, and entries whose value is not an object are
            // skipped, so {"s1":{"type":3},"s2":"x"} yields {s1=3}.
            int type = object.optInt("type");
            adTypeMap.put(spaceId, type);
        }
        return adTypeMap.get(hkUnitId) != null ? adTypeMap.get(hkUnitId) : adType;
    }
}
