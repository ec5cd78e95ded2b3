/*
 * Describes an ad size in density-independent units, with a fixed set of predefined banner sizes.
 * Negative sentinels stand for dimensions that follow the screen: a width of -1 and a height of -2
 * are resolved against the display metrics when the width or height is read. Sizes can cross
 * process boundaries as a Parcelable that writes and reads width and then height.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class HkMediatorAdSize implements Parcelable {

    private int width;

    private int height;

    /**
     * Accepts any non-negative value, and only -1 or -3 for width and -2 or -4 for height as
     * negatives. The getters resolve only -1 and -2; the other accepted negatives are returned
     * unchanged.
     */
    private HkMediatorAdSize(int width, int height) {
        if (width < 0 && width != -1 && width != -3) {
            throw new IllegalArgumentException("Invalid width for AdSize: "
                    + width);
        }
        if (height < 0 && height != -2 && height != -4) {
            throw new IllegalArgumentException("Invalid height for AdSize: "
                    + height);
        }
        this.width = width;
        this.height = height;
    }

    public static final HkMediatorAdSize BANNER = new HkMediatorAdSize(320, 50);

    /**
     * A Fixed Size banner ad with dimensions 360x50.
     */
    public static final HkMediatorAdSize FULL_BANNER = new HkMediatorAdSize(
            360, 50);

    /**
     * A Fixed Size banner ad with dimensions 320x100.
     */
    public static final HkMediatorAdSize LARGE_BANNER = new HkMediatorAdSize(
            320, 100);

    /**
     * A Fixed Size banner ad with dimensions 728x90.
     */
    public static final HkMediatorAdSize LEADERBOARD = new HkMediatorAdSize(
            728, 90);

    /**
     * A Fixed Size banner ad with dimensions 300x250.
     */
    public static final HkMediatorAdSize MEDIUM_RECTANGLE = new HkMediatorAdSize(
            300, 250);

    /**
     * A Fixed Size rectangle ad with dimensions 160x600.
     */
    public static final HkMediatorAdSize WIDE_SKYSCRAPER = new HkMediatorAdSize(
            160, 600);

    /**
     * A banner whose width and height follow the screen size.
     */
    public static final HkMediatorAdSize SMART_BANNER = new HkMediatorAdSize(
            -1, -2);

    /**
     * The context is not used. For a screen-width banner, the system display width is converted to
     * dp; for example, 1080 px at density 2.0 gives 540.
     */
    public int getWidth(Context context) {
        if (width == -1) {
            return px2dip((Resources.getSystem().getDisplayMetrics().widthPixels));
        }
        return width;
    }

    public int getHeight(Context context) {
        if (height == -2) {
            return px2dip((Resources.getSystem().getDisplayMetrics().heightPixels));
        }
        return height;
    }

    /**
     * The cast truncates toward zero, so 1081 px at density 2.0 gives 540, not 541.
     */
    public int px2dip(int pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale);
    }

    /**
     * Fixed heights are converted from dp to pixels; for example, 50 at density 3.0 gives 150. A
     * screen-height size returns the system display height in pixels directly.
     */
    public int getHeightInPixels(Context context) {
        if (height != -2) {
            return dip2px(height);
        }
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int dip2px(int dipValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dipValue * scale);
    }

    /**
     * Unlike getHeightInPixels, the full-width case reads the metrics of the given context rather
     * than Resources.getSystem(), so the context must not be null for a SMART_BANNER width.
     */
    public int getWidthInPixels(Context context) {
        if (width != -1) {
            return dip2px(width);
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static final Creator<HkMediatorAdSize> CREATOR = new Creator<HkMediatorAdSize>() {

        @Override
        public HkMediatorAdSize createFromParcel(Parcel source) {
            return new HkMediatorAdSize(source);
        }

        @Override
        public HkMediatorAdSize[] newArray(int size) {
            return new HkMediatorAdSize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Reads the values without the constructor's range check, so any pair of ints written to the
     * parcel is accepted.
     */
    protected HkMediatorAdSize(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }
}
