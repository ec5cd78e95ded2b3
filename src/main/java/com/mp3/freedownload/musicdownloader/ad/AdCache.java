package com.mp3.freedownload.musicdownloader.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads that arrived while their screen was hidden, one per placement, kept until the placement
 * loads again; an ad older than an hour, or one already shown, is not served.
 */
public class AdCache {
    static final long VALID_MILLIS = 60 * 60 * 1000L;
    private static final AdCache sInstance = new AdCache();
    private final Map<String, HawkAdBean> beans = new HashMap<>();

    public static AdCache getInstance() {
        return sInstance;
    }

    public synchronized void put(HawkAdBean bean) {
        if (bean != null) {
            beans.put(bean.getPosition(), bean);
        }
    }

    /** Takes the placement's cached ad out, or null when there is no servable one. */
    public synchronized HawkAdBean take(String position) {
        HawkAdBean bean = beans.remove(position);
        if (bean == null || bean.getStartShowTime() > 0
                || System.currentTimeMillis() - bean.getLoadTime() > VALID_MILLIS) {
            return null;
        }
        return bean;
    }
}
