/*
 * Holds the targeting and configuration values for one ad request and passes them to the mediation
 * layer. Callers fill it through setters, some of which return this for chaining. The mediation
 * layer reads back demographics, test devices, the chosen adapter class with its extras, server
 * parameters, and the request count and repeat-removal settings. Age is derived from the stored
 * birthday when it is requested, not stored.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.location.Location;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseAdAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HawkAdRequest {
    public String testDevice;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private Gender mGender;
    private Date mBirthday;
    private Location mLocation;
    private String mContentUrl;
    private String mRequestAgent;
    private String testDeviceId;
    private boolean isTesting;
    /**
     * Defaults to 1 and setHawkAdRequestCount does not check it, so zero or negative counts are
     * stored as given.
     */
    private int hawkAdRequestCount = 1;
    /**
     * Starts as WIPE_REPEATAD_NOT, which is 0. The static constants are initialized before any
     * instance exists, so this initializer always reads the value set below.
     */
    private int wipeRepeatTactices = HawkAdRequest.WIPE_REPEATAD_NOT;
    /**
     * Public static but not final, so any code can reassign these values, and later comparisons
     * against them would change with it.
     */
    public static int WIPE_REPEATAD_ALL_UNID = 1;
    public static int WIPE_REPEATAD_UNID_INSIDE = 2;
    public static int WIPE_REPEATAD_NOT = 0;
    private boolean isImgUrlMode;
    private boolean mIsDesignedForFamilies;
    private Bundle extraBundle;
    private Bundle mServerParmer;
    /**
     * Stays null unless assigned elsewhere; getTestPlat returns it as is.
     */
    private int[] testPlat = null;
    private Class<? extends BaseAdAdapter> mClazz;

    private List<String> testDeviceIds;



    /**
     * Package-private instance fields, not static constants, so each request carries its own copy
     * of these three values.
     */
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;

    public HawkAdRequest() {
        testDeviceIds = new ArrayList<>();
    }

    public HawkAdRequest setHawkAdRequestCount(int count) {
        this.hawkAdRequestCount = count;
        return this;
    }

    public int getHawkAdRequestCount() {
        return hawkAdRequestCount;
    }

    public boolean isTesting() {
        return isTesting;
    }

    public void setTesting(boolean testing) {
        isTesting = testing;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    public String getRequestAgent() {
        return mRequestAgent;
    }

    public void setRequestAgent(String mRequestAgent) {
        this.mRequestAgent = mRequestAgent;
    }

    public Date getBirthday() {
        return mBirthday;
    }

    public void setBirthday(Date mBirthday) {
        this.mBirthday = mBirthday;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String mContentUrl) {
        this.mContentUrl = mContentUrl;
    }

    public boolean isDesignedForFamilies() {
        return mIsDesignedForFamilies;
    }

    public void setDesignedForFamilies(boolean mIsDesignedForFamilies) {
        this.mIsDesignedForFamilies = mIsDesignedForFamilies;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender mGender) {
        this.mGender = mGender;
    }

    /**
     * Holds only one network. A second call replaces both the adapter class and its extras Bundle
     * instead of adding to them.
     */
    public void addNetWork(Class<? extends BaseAdAdapter> clazz, Bundle extra) {
        this.mClazz = clazz;
        this.extraBundle = extra;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public Class<? extends BaseAdAdapter> getAdapterClazz() {
        return mClazz;
    }

    /**
     * Always returns TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, which is 1, whatever
     * setDesignedForFamilies was given.
     */
    public int taggedForChildDirectedTreatment() {
        return TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
    }

    public int[] getTestPlat() {
        return testPlat;
    }

    /**
     * Returns null when no birthday was set. Otherwise it counts whole years, using Calendar in
     * the default time zone.
     */
    public Integer getAgeInYears() {
        if (this.mBirthday == null) {
            return null;
        }

        Calendar birthday = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        birthday.setTime(this.mBirthday);
        Integer age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        // Subtracts a year if this year's birthday has not yet arrived. For example, with a year
        // difference of 24, a birthday on the 15th and today the 14th of the same month, the
        // result is 23. MONTH is zero-based in both Calendars, so comparing them stays consistent.
        // A birthday in the future yields zero or a negative age.
        if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH) ||
                (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
            age = age - 1;
        }
        return age;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this request.
     */
    public List<String> getTestDevices() {
        return testDeviceIds;
    }

    /**
     * 广告请求的测试设备信息
     *
     * @param deviceId
     */
    public void setTestDevice(String deviceId) {
        // Appends rather than replaces, exactly like addTestDevice, and duplicates are kept.
        this.testDeviceIds.add(deviceId);
    }

    public HawkAdRequest addTestDevice(String deviceId) {
        this.testDeviceIds.add(deviceId);
        return this;
    }

    public Bundle getServerParmer() {
        return mServerParmer;
    }

    public void setServerParmer(Bundle serverParmer) {
        this.mServerParmer = serverParmer;
    }

    public enum Gender {
        UNKNOWN,
        MALE,
        FEMALE
    }

    public HawkAdRequest setImgUrlMode(boolean b) {
        this.isImgUrlMode = b;
        return this;
    }

    public boolean isImgUrlMode() {
        return isImgUrlMode;
    }

    public int getWipeRepeatTactices() {
        return wipeRepeatTactices;
    }

    public HawkAdRequest setWipeRepeatTactices(int wipeRepeatTactices) {
        this.wipeRepeatTactices = wipeRepeatTactices;
        return this;
    }
}
