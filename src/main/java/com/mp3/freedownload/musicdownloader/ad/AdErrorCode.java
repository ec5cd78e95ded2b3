package com.mp3.freedownload.musicdownloader.ad;

/**
 * The codes a NativeAdCallback receives and their names for the analytics events. SUCCESS,
 * RETRY and DESTROY are the app's; the others are the ad SDK's own failure codes, passed on.
 */
public class AdErrorCode {
    public static final int SUCCESS = 0;
    /** The SDK failed for a passing reason (network, no fill, no config yet, timeout): load again later. */
    public static final int RETRY = 4;
    /** The screen was hidden or gone when the ad arrived. */
    public static final int DESTROY = 6;

    public static String getName(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case 1:
                return "invalid_request";
            case RETRY:
                return "failed";
            case DESTROY:
                return "destroy";
            case 11:
                return "unknown_unit";
            case 12:
                return "pool_empty";
            case 20:
                return "no_adapter";
            case 21:
                return "frequency_limit";
            default:
                return "error_" + code;
        }
    }
}
