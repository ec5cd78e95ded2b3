/*
 * Parses a JSON array of platform configs into PlatFormAlgEntity entries, optionally keeping only
 * some platform ids. It also maps one entry to the key/value parameters that the banner and
 * interstitial adapters read. Bad or null input gives an empty list, so callers can pass the
 * result on without null checks.
 */
package com.zalvilor.android.adsdk.ads.mediator.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a unit's "levSdk" config into platform entries, and an entry into adapter parameters.
 */
public class DataResolver {

    /**
     * Delegates with no id filter, so every object item of the array becomes an entry.
     */
    public static List<PlatFormAlgEntity> getOtherPlatFormConfs(String levSdk, String hawkUnitId) {
        return getOtherPlatFormConfs(levSdk, hawkUnitId, null);
    }

    /**
     * levSdk items {id, spaceKey, weight, name, appKey, portType}; with onlyIds, only those
     * platforms. Never null.
     */
    public static List<PlatFormAlgEntity> getOtherPlatFormConfs(String levSdk, String hawkUnitId, int[] onlyIds) {
        List<PlatFormAlgEntity> list = new ArrayList<>();
        JSONArray array;
        try {
            // A null levSdk makes the JSONArray constructor throw NullPointerException rather than
            // JSONException, so both are caught and either way the caller gets the empty list.
            array = new JSONArray(levSdk);
        } catch (JSONException | NullPointerException e) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // Items that are not JSON objects, such as numbers, strings or nulls, come back null
            // from optJSONObject and are skipped.
            JSONObject item = array.optJSONObject(i);
            if (item == null || !isWanted(item.optInt("id"), onlyIds)) {
                continue;
            }
            // Missing keys fall back as follows: name to the id as text, appKey and spaceKey to
            // "", weight to 0 and portType to 1. A missing id reads as 0.
            list.add(new PlatFormAlgEntity.Build()
                    .setId(item.optInt("id"))
                    .setName(item.optString("name", String.valueOf(item.optInt("id"))))
                    .setAppKey(item.optString("appKey", ""))
                    .setUnid(item.optString("spaceKey", ""))
                    .setWeight(item.optInt("weight"))
                    .setPortType(item.optInt("portType", 1))
                    .setHawkUnid(hawkUnitId)
                    .build());
        }
        return list;
    }

    private static boolean isWanted(int id, int[] onlyIds) {
        // A null filter accepts every id, while an empty array accepts none.
        if (onlyIds == null) {
            return true;
        }
        for (int only : onlyIds) {
            if (only == id) {
                return true;
            }
        }
        return false;
    }

    /** The banner adapters read the network's unit id as "ad_unit" (AdMob) or "pubid" (Facebook). */
    public static Map<String, String> requestServerBannerParmer(PlatFormAlgEntity entity) {
        Map<String, String> map = new HashMap<>();
        map.put("ad_unit", entity.getUnid());
        map.put("pubid", entity.getUnid());
        map.put("appid", entity.getAppKey());
        return map;
    }

    public static Map<String, String> requestServerInterstitialParmer(PlatFormAlgEntity entity) {
        return requestServerBannerParmer(entity);
    }
}
