/*
 * Wraps Firebase Analytics in static methods for events, user id and properties, screens and
 * session settings. One FirebaseAnalytics instance is created lazily through analyticsSingleton.
 * At creation, configureAnalytics applies the static fields (session durations, collection flag,
 * user id), so values set before the first use carry over. The setters store the field and also
 * push it to the live instance. Creation needs TclPusher.init to have stored a context, and event
 * logging is checked against eventLoggingEnabled on every call.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mp3.freedownload.musicdownloader.util.Singleton;
import com.ralsadex.mibc.library.BuildConfig;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.stat.InfoUtil;
import com.ralsadex.mibc.library.utils.PLog;

/**
 * google firebase analysis tool
 */

public class FAStats {
    private static final String logTag = "FAStats";

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes; used only while sessionTimeoutDuration is still 0.
     */
    private static final int defaultSessionTimeoutMs = 5 * 60 * 1000;
    /**
     * 30 * 1000 = 30000 ms; used only while minSessionDuration is still 0.
     */
    private static final int defaultMinSessionMs = 30 * 1000;
    private static boolean eventLoggingEnabled = true;
    private static boolean collectionEnabled = true;
    /**
     * 0 means "not set": configureAnalytics replaces 0 with the default before applying it.
     */
    private static long minSessionDuration;
    private static long sessionTimeoutDuration;
    /**
     * Starts empty; configureAnalytics fills it with the app UUID on creation. setUserId2 does not
     * update this field.
     */
    private static String userId = "";


    /**
     * The instance is created on first getInstance(). create() returns null when TclPusher has no context
     * yet. Every public method here catches exceptions and only logs them, so callers never see a
     * failure.
     */
    static final Singleton<FirebaseAnalytics> analyticsSingleton = new Singleton<FirebaseAnalytics>() {
        @Override
        protected FirebaseAnalytics create() {
            return createAnalytics();
        }

        protected FirebaseAnalytics createAnalytics() {
            // Null until TclPusher.init has stored a context, so analytics calls made before init
            // cannot build an instance.
            final Context globalContext = TclPusher.getContext();
            if (globalContext == null) {
                PLog.e(logTag, "global context not init!");
                return null;
            }

            FirebaseAnalytics anal = FirebaseAnalytics.getInstance(globalContext);
            configureAnalytics(globalContext, anal);
            return anal;
        }
    };


    private static void configureAnalytics(Context context, FirebaseAnalytics analytics) {

        // A value of 0 from setMinSessionDuration is also treated as unset here. Example:
        // setMinSessionDuration(0) before creation results in 30000 ms.
        if (minSessionDuration == 0) {
            minSessionDuration = defaultMinSessionMs;
        }
        analytics.setMinimumSessionDuration(minSessionDuration);

        if (sessionTimeoutDuration == 0) {
            sessionTimeoutDuration = defaultSessionTimeoutMs;
        }
        analytics.setSessionTimeoutDuration(sessionTimeoutDuration);
        analytics.setAnalyticsCollectionEnabled(collectionEnabled);

        // A non-empty id is reused. Otherwise the app UUID is fetched and kept in userId, so a
        // later configure skips the lookup. An empty UUID leaves the user id unset.
        if (!TextUtils.isEmpty(userId)) {
            analytics.setUserId(userId);
        } else {
            userId = InfoUtil.getAppUuid(context);
            if (!TextUtils.isEmpty(userId)) {
                analytics.setUserId(userId);
            } else {
                PLog.d(logTag, "no valid user id for firebase");
            }
        }

        // Tags every user with this library's VERSION_NAME, so analytics can be split by SDK
        // build.
        analytics.setUserProperty("sdk_version", BuildConfig.VERSION_NAME);
    }

    public static void setCollectionEnabled(boolean enabled) {
        try {
            // The value is stored before get(), so it is still applied at creation if getInstance() throws
            // now.
            collectionEnabled = enabled;
            analyticsSingleton.getInstance().setAnalyticsCollectionEnabled(collectionEnabled);
        } catch (Exception e) {
            PLog.logException(e);
        }
    }

    /**
     * Only flips the flag and never touches the instance; logEvent2 reads it on each call, so the
     * change applies to the next event.
     */
    public static void setEventLoggingEnabled(boolean enabled) {
        eventLoggingEnabled = enabled;
    }


    public static void setMinSessionDuration(long time) {
        try {
            minSessionDuration = time;
            analyticsSingleton.getInstance().setMinimumSessionDuration(minSessionDuration);
        } catch (Exception e) {
            PLog.logException(e);
        }
    }


    public static void setSessionTimeoutDuration2(long time) {
        try {
            sessionTimeoutDuration = time;
            analyticsSingleton.getInstance().setSessionTimeoutDuration(sessionTimeoutDuration);
        } catch (Exception e) {
            PLog.logException(e);
        }
    }

    public static void logEvent2(String name, Bundle params) {
        try {
            if (eventLoggingEnabled) {
                // A null params is replaced by an empty Bundle before being passed on.
                analyticsSingleton.getInstance().logEvent(name, params == null ? new Bundle() : params);
            } else {
                PLog.d(logTag, "log event not enabled !");
            }
        } catch (Exception e) {
            PLog.logException(e);
        }
    }

    public static void setUserId2(String id) {
        try {
            analyticsSingleton.getInstance().setUserId(id);
        } catch (Exception e) {
            PLog.logException(e);
        }
    }

    public static void setUserProperty2(String name, String value) {
        try {
            analyticsSingleton.getInstance().setUserProperty(name, value);
        } catch (Exception e) {
            PLog.logException(e);
        }
    }

    /**
     * Returns null when getting the instance or the task fails, so callers must check for null
     * before using the Task.
     */
    public static Task<String> getAppInstanceId2() {
        try {
            return analyticsSingleton.getInstance().getAppInstanceId();
        } catch (Exception e) {
            PLog.logException(e);
            return null;
        }
    }

    public static void setCurrentScreen2(Activity act, String screenName, String screenClass) {
        try {
            analyticsSingleton.getInstance().setCurrentScreen(act, screenName, screenClass);
        } catch (Exception e) {
            PLog.logException(e);
        }
    }


}
