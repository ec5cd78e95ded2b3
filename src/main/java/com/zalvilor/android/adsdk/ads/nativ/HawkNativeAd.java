/*
 * Holds the display fields of one native ad (title, description, call-to-action text, star rating,
 * icon and image lists) plus an untyped ad object. DefaultNativeAdMannager fills these fields from
 * an entry's materiel. Two static helpers load an image URL into an ImageView through ImageUtil.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvilor.android.adsdk.ads.entity.Image;
import com.zalvilor.android.adsdk.ads.util.ImageUtil;
import com.zalvilor.android.adsdk.ads.util.L;

import java.util.List;

public class HawkNativeAd implements INativeAd {
    private List<Image> mAdIcons;
    private List<Image> mAdImages;
    private String mAdTitle;
    private String mAdDescription;
    private String mCallToAction;
    private double mAdStarRate;
    /**
     * Not set by DefaultNativeAdMannager's conversion, so it is null for fallback ads.
     */
    private Object mAdObject;
    public static String HAWK_UNID = "hawk_unid";
    public static final String KEY_APP_ID = "appid";
    public static final String KEY_PLACEMENT_ID = "placementid";

    public static final String KEY_DEVICE_IDS = "deviceIds";


    @Override
    public String getAdTitle() {
        return mAdTitle;
    }

    public void setAdTitle(String mAdTitle) {
        this.mAdTitle = mAdTitle;
    }

    @Override
    public String getAdDescription() {
        return mAdDescription;
    }

    public void setAdDescription(String mAdDescription) {
        this.mAdDescription = mAdDescription;
    }

    @Override
    public String getAdCallToAction() {
        return mCallToAction;
    }

    public void setCallToAction(String mCallToAction) {
        this.mCallToAction = mCallToAction;
    }

    @Override
    public double getAdStarRate() {
        return mAdStarRate;
    }

    public void setAdStarRate(double mAdStarRate) {
        this.mAdStarRate = mAdStarRate;
    }

    public Object getAdObject() {
        return mAdObject;
    }

    public void setAdObject(Object mAdObject) {
        this.mAdObject = mAdObject;
    }

    @Override
    public List<Image> getAdIcons() {
        return mAdIcons;
    }

    public void setAdIcons(List<Image> mAdIcons) {
        this.mAdIcons = mAdIcons;
    }

    @Override
    public List<Image> getAdImages() {
        return mAdImages;
    }

    public void setAdImages(List<Image> mAdImages) {
        this.mAdImages = mAdImages;
    }

    /**
     * Reads the same field as getAdCallToAction.
     */
    public String getCallToAction() {
        return mCallToAction;
    }


    /**
     * Loads only when the context, image and view are all non-null, and otherwise only logs; the
     * image's URL text itself is not checked.
     */
    public static void downloadAndDisplayImage(Context context, Image url, ImageView imageView) {
        if (context != null && url != null && imageView != null) {
            ImageUtil.getInstance(context).loadImage(imageView, url.getUrl());
        } else {
            L.i_r("The param can not be null");
        }
    }

    /**
     * Checks only that the URL text is non-empty; the context and view are passed on to ImageUtil
     * unchecked.
     */
    public static void downloadAndDisplayImage(Context context, String url, final ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            ImageUtil.getInstance(context).loadImage(imageView, url);
        } else {
            L.i_r("The param can not be null");
        }
    }
}
