package com.zalvilor.android.adsdk.ads.mediator.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON reads: null objects and missing keys give empty values instead of exceptions.
 */
public class JsonPraseUtil {

    /** The object the text holds, or null for empty or invalid text. */
    public static JSONObject praseJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The value as text ("" when absent); an object value comes back as its JSON text. */
    public static String getStr4JsonObj(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key, "");
    }

    public static int getInt4JsonObj(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return 0;
        }
        return jsonObject.optInt(key, 0);
    }
}
