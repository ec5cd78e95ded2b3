/*
 * Sets up the push SDK. The first init stores the context, reads debugMode, starts NetworkHelper
 * and Firebase, and registers lifecycle tracking, a screen-on receiver and a network callback; a
 * repeated init only reruns the options sync. getContext exposes the stored context, which stays
 * null until init and is read by FAStats. The rest are thin wrappers for local broadcasts, topic
 * subscriptions, FCM tokens, reading a Message from an intent, and passing stats to an optional
 * PushStatHandler.
 */
package com.ralsadex.mibc.library;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.briteria.framework.network.NetworkHelper;
import com.ralsadex.base.PushActivityLifecycleLogger;
import com.ralsadex.mibc.library.annotation.Beta;
import com.ralsadex.mibc.library.push.Message;
import com.ralsadex.mibc.library.push.SyncFirebaseOptions;
import com.ralsadex.mibc.library.receiver.ScreenReceiver;
import com.ralsadex.mibc.library.stat.Stats;
import com.ralsadex.mibc.library.utils.ContextUtils;
import com.ralsadex.mibc.library.utils.PLog;
import com.ralsadex.mibc.library.utils.PushUtils;
import com.ralsadex.mibc.library.view.PushStatHandler;

import java.io.IOException;
import java.util.HashMap;

public class TclPusher {

    private static final String logTag = TclPusher.class.getSimpleName();
    public static final String ACTION_MESSAGE_NAME = "ACTION_MESSAGE";
    public static final String intentExtraPrefix = "com.ralsadex.push.library";
    public static final String appUuidKey = "SPF_KEY_APP_UUID";
    public static final String controlNotificationAction = "ACTION_CONTROLNOTIFICATION";
    public static final String notificationShownKey = "ISSHOWNOTIFICATION";
    public static final String firebaseTokenKey = "FIREBASE_TOKEN";
    public static final String firebaseAppIdKey = "FIREBASEAPPLICATIONID";

    /**
     * Set by setStatHandler; while it is null, sendStat drops every stat.
     */
    static PushStatHandler statHandler;


    /**
     *  SDK 初始化必须要调用此函数
     */
    public static void init(Context context) {

        PLog.logFormat(logTag, "start init TclPusher");

        // When this returns true, nothing is stored, so getContext stays null and no receivers are
        // registered.
        if (ContextUtils.shouldSkipInit(context)) {
            return;
        }

        // Runs the setup only for the first accepted context. Later calls keep that context and
        // register no duplicate receivers or callbacks.
        if (appContext == null) {
            // Stored as passed; lifecycle tracking below needs it to be an Application instance.
            appContext = context;

            detectDebugMode(appContext);

            // Must run before registerScreenReceiver, which registers a network inductor on this
            // same helper.
            NetworkHelper.getInstance().init(appContext);

            initFirebase(appContext);

            if (appContext instanceof Application) {
                PLog.logFormat(logTag, "context  instanceof Application ");
                ((Application) appContext).registerActivityLifecycleCallbacks(new PushActivityLifecycleLogger(new CuteLifecycleDelegate()));
            }

            registerScreenReceiver(appContext);
        }

        // Runs on every init that gets past the skip check, repeats included, always with the
        // first stored context.
        SyncFirebaseOptions.getInstance().sync(appContext);
        PLog.logFormat(logTag, "init   DEBUG:%s  , push sdk version:%s", debugMode, BuildConfig.VERSION_NAME);
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit. If that throws, it falls back to the "debug" meta-data
     * boolean, and a NameNotFoundException there sets false.
     */
    private static void detectDebugMode(Context context) {
        try {
            debugMode = (context.getApplicationInfo().flags &
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored1) {

            try {
                debugMode = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getBoolean("debug");

            } catch (PackageManager.NameNotFoundException ignored2) {
                debugMode = false;
            }
        }

    }

    private static void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(new ScreenReceiver(), filter);
        NetworkHelper.getInstance().registerNetworkInductor(new NetworkHelper.NetworkInductor() {
            @Override
            public void onNetworkChanged(NetworkHelper.NetworkStatus status) {
                // Any status other than NetworkNotReachable counts as connected.
                boolean isNetworkOk = !status.equals(NetworkHelper.NetworkStatus.NetworkNotReachable);
                PLog.logFormat(logTag, "network changed %b", isNetworkOk);
                // Records logActive(0) only when push is enabled. Foreground entries are recorded
                // separately as logActive(1).
                if (isNetworkOk && PushUtils.isPushEnabled(getContext())) {
                    Stats.logActive(0);
                }
            }
        });

    }


    /**
     * Picks the Firebase app id and saves it under firebaseAppIdKey. With no default app, it
     * creates one from the options, or from resources when options are null. With a default app
     * and options whose id differs, it adds a second app named "CONFIG" and saves the options' id;
     * otherwise it keeps the current id. Any exception is only logged, and nothing is saved.
     */
    private static void initFirebase(Context context) {
        try {
            FirebaseApp firebaseApp = null;
            try {
                // Throws IllegalStateException when no default app exists, leaving firebaseApp
                // null.
                firebaseApp = FirebaseApp.getInstance();
            } catch (IllegalStateException ex) {
                // no default FirebaseApp yet
            }

            FirebaseOptions options = PushUtils.getFirebaseOptions(context);
            String appId;
            if (firebaseApp == null) {
                if (options == null) {
                    FirebaseApp.initializeApp(context);
                    appId = FirebaseApp.getInstance().getOptions().getApplicationId();
                } else {
                    FirebaseApp.initializeApp(context, options);
                    appId = options.getApplicationId();
                }
            } else {

                String curAppId = firebaseApp.getOptions().getApplicationId();
                appId = curAppId;
                PLog.logFormat(logTag, "initFirebase firebaseApp != null  curAppId : %s ", curAppId);
                if (options != null) {
                    PLog.logFormat(logTag, "initFirebase options != null   appId : %s ", options.getApplicationId());

                    if (!options.getApplicationId().equals(curAppId)) {
                        FirebaseApp.initializeApp(context, options, "CONFIG");
                        appId = options.getApplicationId();
                    }
                }
            }

            PLog.logFormat(logTag, "initFirebaseFromResource appid : %s ", appId);
            // apply() writes asynchronously, so a read right after may still see the old value in
            // another process.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putString(firebaseAppIdKey, appId).apply();
        } catch (Exception ex) {
            PLog.logException(ex);
        }
    }

    @Beta
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, final IntentFilter filter) {

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }


    @Beta
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Uses the default FirebaseApp, so it needs the Firebase setup from init first; the returned
     * Task is ignored.
     */
    @Beta
    public static void subscribeToTopic2(final String topic) {
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.subscribeToTopic(topic);
    }

    @Beta
    public static void unsubscribeFromTopic2(final String topic) {
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.unsubscribeFromTopic(topic);
    }

    /**
     * Always returns true; apply() only schedules the write.
     */
    @WorkerThread
    @Beta
    public static boolean setNotificationShown(Context context, boolean isShown) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(notificationShownKey, isShown)
                .apply();
        return true;
    }

    /**
     * Any exception yields an empty string; otherwise the call's result is returned unchanged.
     */
    @Deprecated
    @Beta
    public static String getToken2() {
        String ret = "";
        try {
            ret = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception ex) {
            // token unavailable, return empty
        }

        return ret;
    }

    /**
     * Makes a blocking token request for the options' sender id with scope "FCM", hence the
     * worker-thread annotation. An IOException gives null.
     */
    @WorkerThread
    @Beta
    public static String getTokenWithOptions(FirebaseOptions options) {
        String ret;
        try {
            ret = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(),
              "FCM");
        } catch (IOException e) {
            PLog.logException(e);
            ret = null;
        }
        return ret;
    }

    public static Message getMessageFromIntent(Intent intent) {
        if (intent != null) {
            // The extra key is intentExtraPrefix + "_message" = "com.ralsadex.push.library_message". A
            // null intent or a missing extra yields null.
            Message msg = intent.getParcelableExtra(intentExtraPrefix + "_message");
            if (msg != null) {
                return msg;
            }
        }

        return null;
    }

    public static void setStatHandler(PushStatHandler pushStatHandler) {
         statHandler = pushStatHandler;
    }

    /**
     * Copies the field to a local once, so a concurrent setStatHandler(null) between the check and
     * the call cannot cause a null dereference.
     */
    public static void sendStat(String statKey, HashMap<String,String> hashMap) {
        PushStatHandler handler = TclPusher.statHandler;
        if (handler == null) {
            return;
        }

        handler.onStat(statKey, hashMap);
    }

    public static boolean debugMode;
    private static Context appContext;
}
