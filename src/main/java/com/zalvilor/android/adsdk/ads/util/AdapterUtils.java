/*
 * Looks up an entry's native or reward video adapter class by platform id in HawkAdPlatform and
 * instantiates it reflectively, giving null instead of throwing.
 */
package com.zalvilor.android.adsdk.ads.util;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseRewardVedioAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.PlatFormAlgEntity;

/**
 * Makes the adapter of an entry's platform; null when the platform has none here.
 */
public class AdapterUtils {

    public static HawkNativeAdapter getNativeAdapter(PlatFormAlgEntity entity) {
        return (HawkNativeAdapter) newInstance(HawkAdPlatform.getNativeAdapter(entity.getId()));
    }

    public static BaseRewardVedioAdapter getRewardVedioAdapter(PlatFormAlgEntity entity) {
        return (BaseRewardVedioAdapter) newInstance(HawkAdPlatform.getRewardVedioAdapter(entity.getId()));
    }

    private static Object newInstance(Class clazz) {
        // A platform with no registered class of this kind gives null before any reflection is
        // tried.
        if (clazz == null) {
            return null;
        }
        try {
            // This needs an accessible no-argument constructor. Any failure to create the instance
            // is logged and turned into null.
            return clazz.newInstance();
        } catch (Throwable e) {
            L.e(e);
            return null;
        }
    }
}
