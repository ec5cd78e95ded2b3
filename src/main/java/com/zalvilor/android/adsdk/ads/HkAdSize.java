/*
 * Ad size in dp, with predefined constants and a Parcelable form. A width of -1 means the screen
 * width and a height of -2 means an automatic height; both are resolved against a Context when
 * queried, and any other value is a fixed dp size. getAdSize maps a constant's name to its shared
 * instance. Parcelling writes width then height, and the Parcel constructor reads them back in
 * that order.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.adsdk.ads.util.DensityUtil;

/**
 * a class for size with the x-axis is width and the y-axis is height
 */
public final class HkAdSize implements Parcelable {

    /**
     * 320dpx50dp
     */
    public static final HkAdSize BANNER = new HkAdSize(320, 50);

    /**
     * 468dp x 60dp
     */
    public static final HkAdSize FULL_BANNER = new HkAdSize(468, 60);

    /**
     * 320dpx100dp
     */
    public static final HkAdSize LARGE_BANNER = new HkAdSize(320, 100);

    /**
     * 728dpx90dp
     */
    public static final HkAdSize LEADERBOARD = new HkAdSize(728, 90);

    /**
     * 300dpx250dp
     */
    public static final HkAdSize MEDIUM_RECTANGLE = new HkAdSize(300, 250);

    /**
     * 160dp x 600dp
     */
    public static final HkAdSize WIDE_SKYSCRAPER = new HkAdSize(160, 600);

    /**
     * 智能横幅，自适应大小
     */
    public static final HkAdSize SMART_BANNER = new HkAdSize(-1, -2);

    /**
     * Width in dp, or -1 for the full screen width.
     */
    private int width;
    private int height;

    /**
     * make sure the constructor of this class not public for outer package
     * @param width width dp
     * @param height height dp
     */
    private HkAdSize(int width, int height) {
        // Accepts any non-negative width, plus -1 and -3; for example, -2 as a width throws.
        if (!((width >= 0 || width == -1 || width == -3))) {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        }

        // Accepts any non-negative height, plus -2 and -4; for example, -1 as a height throws.
        if (!((height >= 0 || height == -2 || height == -4))) {
            throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        }

        this.width = width;
        this.height = height;
    }

    public int getWidth(Context context) {
        if (this.width == -1) {
            // For width -1 (SMART_BANNER), the screen's widthPixels is converted to dp through
            // DensityUtil.px2dip on every call.
            return DensityUtil.px2dip(context,context.getResources().getDisplayMetrics().widthPixels);
        }
        return this.width;
    }

    public int getHeight(Context context) {
        // Height -2 takes DensityUtil.autoHeightInPixels and converts it to dp; any other height
        // is returned as stored.
        return this.height == -2? DensityUtil.px2dip(context,DensityUtil.autoHeightInPixels(context)):this.height;
    }

    public int getHeightInPixels(Context context) {
        // Fixed heights are converted with dip2px; -2 returns autoHeightInPixels directly, with no
        // conversion.
        return this.height != -2?DensityUtil.dip2px(context,this.height):DensityUtil.autoHeightInPixels(context);
    }

    public int getWidthInPixels(Context context) {
        // Width -1 returns widthPixels directly; a fixed width such as 320 goes through dip2px.
        return this.width != -1?DensityUtil.dip2px(context,this.width):context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * get the {@link HkAdSize} by type
     * @param param the size name, such as "BANNER"
     * @return the matching size, or null if param is null or empty
     */
    public static HkAdSize getAdSize(String param){
        // A null or empty name returns null; any other unknown name throws. Matching is exact and
        // case-sensitive, so "banner" throws.
        HkAdSize adSize = null;
        if(param != null && !"".equals(param)){
            if("BANNER".equals(param))
                adSize = BANNER;
            else if("FULL_BANNER".equals(param))
                adSize = FULL_BANNER;
            else if("LARGE_BANNER".equals(param))
                adSize = LARGE_BANNER;
            else if("LEADERBOARD".equals(param))
                adSize = LEADERBOARD;
            else if("MEDIUM_RECTANGLE".equals(param))
                adSize = MEDIUM_RECTANGLE;
            else if("WIDE_SKYSCRAPER".equals(param))
                adSize = WIDE_SKYSCRAPER;
            else if("SMART_BANNER".equals(param))
                adSize = SMART_BANNER;
            else
                throw new IllegalArgumentException("Invalid string for adSize");
        }
        return adSize;
    }



    /**
     * Rebuilds sizes through the Parcel constructor, which skips the range checks of the private
     * constructor.
     */
    public static final Creator<HkAdSize> CREATOR = new Creator<HkAdSize>() {
        @Override
        public HkAdSize createFromParcel(Parcel in) {
            return new HkAdSize(in);
        }

        @Override
        public HkAdSize[] newArray(int size) {
            return new HkAdSize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width is written before height; the Parcel constructor must read them in this same
        // order.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Reads width then height, mirroring writeToParcel; it builds a new object rather than
     * returning a shared constant.
     */
    protected HkAdSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }
}
