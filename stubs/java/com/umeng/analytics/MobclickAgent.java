// Stand-in for Umeng's MobclickAgent (com.umeng.analytics; the served 6.1.4 lacks onEventObject): only the
// members this app calls. Nothing is uploaded: events are logged locally (log tag "MobclickAgent").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i(TAG, "event: " + eventId + " " + map);
    }
}
