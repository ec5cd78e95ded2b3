/*
 * Collects device, app and locale details into one record and serializes them as a compact JSON
 * string with short keys. The nested Builder takes a token and app id from its caller and reads
 * the rest from the Android Context and system build values. toJson is the only serialization
 * path. equals and hashCode both compare that JSON, so two records are equal when they produce the
 * same JSON text.
 */
package com.ralsadex.mibc.library.stat;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ralsadex.mibc.library.utils.LocationUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmRegisterEntity {
    private String token;
    private String androidId;
    private String mac;

    private String imCountryCode;

    private String appId;
    private String uuid;

    private String model;
    private String language;
    private String country;
    private String location;

    /**
     * Written to JSON as "prcn" on every call, since the value is constant and not negative and
     * putIntIfValid keeps it.
     */
    private static final int protocolVersion = 2;
    private int appVersionCode;
    private String appVersionName;
    private int osVersionCode;
    private String osVersionName;

    private String screenResolution;
    private String cu; //curef version (ro.tct.curef)
    private String cuVersion;

    private String sdkVersion;

    private String operator;
    private String brand;
    /**
     * Covers most fields but not country or location, which toJson does include, so two records
     * that print the same can still be unequal.
     */
    @Override
    public String toString() {
        return "FcmRegisterEntity{" +
                "token='" + token + '\'' +
                ", androidId='" + androidId + '\'' +
                ", mac='" + mac + '\'' +
                ", imCountryCode='" + imCountryCode + '\'' +
                ", appId='" + appId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", language='" + language + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", osVersionCode=" + osVersionCode +
                ", osVersionName='" + osVersionName + '\'' +
                ", screenResolution='" + screenResolution + '\'' +
                ", cu='" + cu + '\'' +
                ", cuVersion='" + cuVersion + '\'' +
                ", protocolVersion=" + protocolVersion +
                ", sdkVersion=" + sdkVersion +
                ", operator=" + operator +
                '}';
    }

    /**
     * Equality goes through toJson, where null, empty and "null" strings are left out. So a record
     * with a null mac equals one whose mac is "". If either serialization throws JSONException,
     * the check falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FcmRegisterEntity)) {
            return false;
        }
        FcmRegisterEntity another = (FcmRegisterEntity) obj;
        try {
            return this.toJson().equals(another.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    /**
     * Hashes the same JSON string that equals compares, which keeps the two consistent. On
     * JSONException it uses the identity hash, matching the identity fallback in equals.
     */
    @Override
    public int hashCode() {
        try {
            return toJson().hashCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.hashCode();
    }

    /**
     * Each field passes through a put*IfValid helper, so missing values are omitted rather than
     * written as null. For example, an appVersionCode of zero is kept as "ve":0, while an empty
     * location leaves out "gs" entirely.
     */
    public String toJson() throws JSONException {
        JSONObject jobj = new JSONObject();

        InfoUtil.putStringIfValid(jobj, "tok", token);
        InfoUtil.putStringIfValid(jobj, "ad", androidId);
        InfoUtil.putStringIfValid(jobj, "mc", mac);
        InfoUtil.putStringIfValid(jobj, "apd", appId);
        InfoUtil.putStringIfValid(jobj, "ud", uuid);
        InfoUtil.putStringIfValid(jobj, "m", model);
        InfoUtil.putStringIfValid(jobj, "l", language);
        InfoUtil.putStringIfValid(jobj, "geo", country);
        InfoUtil.putStringIfValid(jobj, "gs", location);
        InfoUtil.putStringIfValid(jobj, "ic", imCountryCode);
        InfoUtil.putIntIfValid(jobj, "ve", appVersionCode);
        InfoUtil.putStringIfValid(jobj, "vn", appVersionName);
        InfoUtil.putIntIfValid(jobj, "o", osVersionCode);
        InfoUtil.putStringIfValid(jobj, "osv", osVersionName);
        InfoUtil.putStringIfValid(jobj, "hw", screenResolution);
        InfoUtil.putStringIfValid(jobj, "cu", cu);
        InfoUtil.putStringIfValid(jobj, "cv", cuVersion);
        InfoUtil.putIntIfValid(jobj, "prcn", protocolVersion);
        InfoUtil.putStringIfValid(jobj, "sdv", sdkVersion);
        InfoUtil.putStringIfValid(jobj, "nw", operator);
        InfoUtil.putStringIfValid(jobj, "b", brand);
        return jobj.toString();
    }

    /**
     * Every setter writes into one shared instance, and build returns that same instance rather
     * than a copy. A setter called after build therefore changes the record that was already
     * returned.
     */
    public static class Builder {
        private FcmRegisterEntity entity = new FcmRegisterEntity();

        public Builder setToken(String token) {
            entity.token = token;
            return this;
        }

        public Builder setAppId(String appId) {
            entity.appId = appId;
            return this;
        }

        /**
         * Touches neither token nor appId, so it can run before or after those setters. Calling it
         * again overwrites every field it sets with fresh values.
         */
        public Builder fillFromContext(Context context) {
            entity.androidId = InfoUtil.getAndroidId(context);
            entity.mac = InfoUtil.getMacAddress2(context);
            entity.imCountryCode = InfoUtil.getSimCountryCode(context);
            entity.uuid = InfoUtil.getAppUuid(context);
            entity.model = Build.MODEL;
            entity.language = Locale.getDefault().getLanguage();
            entity.country = Locale.getDefault().getCountry();
            // When no location is available the field becomes "", which toJson then omits.
            Location loc = LocationUtils.getLocation(context);
            if (loc != null) {
                entity.location = LocationUtils.formatLocation(context, loc);
            } else {
                entity.location = "";
            }
            entity.appVersionCode = InfoUtil.getVersionCode(context);
            entity.appVersionName = InfoUtil.getVersionName(context);
            entity.osVersionCode = Build.VERSION.SDK_INT;
            entity.osVersionName = Build.VERSION.RELEASE;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width and height are joined by "x"; for example, a 1080 by 2340 pixel display gives
            // "1080x2340".
            entity.screenResolution = dm.widthPixels + "x" + dm.heightPixels;
            entity.cu = InfoUtil.getCurefVersion();
            entity.cuVersion = InfoUtil.getSystemVersion();
            entity.operator = InfoUtil.getNetworkOperatorName(context);
            entity.sdkVersion = "v7.0.0.0.0325.1";
            entity.brand = Build.BRAND;
            return this;
        }

        public FcmRegisterEntity build() {
            return entity;
        }
    }
}
