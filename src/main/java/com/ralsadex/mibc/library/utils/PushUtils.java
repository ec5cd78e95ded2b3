/*
 * Gathers the push library's state checks: the user's push switch, saved Firebase options, system
 * notification and network status, and a guard against repeated clicks. Only the click guard keeps
 * state, the time of the last accepted click, shared across all callers.
 */
package com.ralsadex.mibc.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.firebase.FirebaseOptions;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.push.SyncFirebaseOptions;

import org.json.JSONObject;

public class PushUtils {

    private static final long CLICK_INTERVAL_MS = 1000;
    /**
     * elapsedRealtime of the last accepted click in ms; 0 until the first one.
     */
    private static long lastClickTime;

    /** The push on/off switch, on by default (see TclPusher.setNotificationShown). */
    public static boolean isPushEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TclPusher.notificationShownKey, true);
    }

    /** The push project's options saved by SyncFirebaseOptions, or null when none are saved. */
    public static FirebaseOptions getFirebaseOptions(Context context) {
        // Same preferences file and key that SyncFirebaseOptions writes.
        String saved = context.getSharedPreferences(TclPusher.intentExtraPrefix, Context.MODE_PRIVATE)
                .getString(SyncFirebaseOptions.PREF_KEY_OPTIONS, null);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            String appId = json.optString("appId");
            // A saved entry without an appId gives null, as does malformed JSON below.
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            return new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setApiKey(json.optString("apiKey"))
                    .setGcmSenderId(json.optString("senderId"))
                    .setProjectId(json.optString("projectId"))
                    .build();
        } catch (Exception e) {
            PLog.logException(e);
            return null;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        // The system's per-app notification setting, separate from the switch read by
        // isPushEnabled.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected active network counts, not one still connecting.
        return info != null && info.isConnected();
    }

    /** False for a click within a second of the last handled one (a double tap). */
    public static synchronized boolean shouldHandleClick() {
        // Runs under the class lock, so two clicks at once can't both pass.
        long now = SystemClock.elapsedRealtime();
        // A refused click doesn't move lastClickTime: clicks at 5000, 5600 and 6000 ms pass, fail
        // (600 < 1000) and pass (exactly 1000).
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
