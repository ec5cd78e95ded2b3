package com.zalvilor.android.adsdk.ads.core;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;

/**
 * Maps a network's own error code to the SDK's codes (0 internal, 1 invalid request, 2 network,
 * 3 no fill). The adapters already map AdMob's codes.
 */
public class ErrorCodeUtils {

    public static int convertErrorCode(int errorCode, int platformId) {
        if (platformId == HawkAdPlatform.PlatForms.FACEBOOK.id) {
            switch (errorCode) {
                case 1000:
                    return 2;
                case 1001:
                case 1002:
                    return 3;
                case 2000:
                case 2001:
                    return 0;
                default:
                    return errorCode < 1000 ? errorCode : 0;
            }
        }
        return errorCode;
    }
}
