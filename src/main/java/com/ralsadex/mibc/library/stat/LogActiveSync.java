/*
 * Sends a device activity statistic through TclPusher.sendStat, tagged "10" for ACTION_ACTIVE and
 * "20" for any other action. Startup reports are limited to one per calendar day. The last report
 * time is kept in memory and in default shared preferences, and an ACTION_STARTUP call on the same
 * day as that time is dropped. The single shared instance comes from a lazily initialized holder
 * class.
 */
package com.ralsadex.mibc.library.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.utils.PLog;

import java.util.Calendar;
import java.util.HashMap;

public class LogActiveSync {
    private static final String TAG = "LogActiveSync";
    private final static String PREF_KEY_LAST_REPORT = "KEY_LAST_ACTION_REPORT_TIMES";
    public static final int ACTION_STARTUP = 0;
    public static final int ACTION_ACTIVE = 1;
    /**
     * In-memory copy of the stored report time; 0 means it has not been loaded yet.
     */
    private long lastReportTime;
    private static class SingleHolder {
        private static final LogActiveSync INSTANCE = new LogActiveSync();
    }
    public static LogActiveSync getInstance() {
        return SingleHolder.INSTANCE;
    }

    void logActive(int action) {
        PLog.d(TAG, "logActive action = %d", action);
        Context context = TclPusher.getContext();
        if (context == null) {
            PLog.i(TAG, "auto logActive context ==  null");
            return;
        }
        if (action == ACTION_STARTUP) {
            if (!isNewDay(getLastReportTime(context))) {
                PLog.i(TAG, "auto logActive too frequently");
                return;
            }
            // The time is saved before sending, so a startup report that fails later still counts
            // for the day.
            saveLastReportTime(context);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "0" when no app id has been stored.
        String pushAppId = pref.getString("FIREBASEAPPLICATIONID", "0");
        String sbhyKey;
        // Any action value other than ACTION_ACTIVE, including ACTION_STARTUP, maps to "20".
        if (action == ACTION_ACTIVE) {
            sbhyKey = "10";
        } else {
            sbhyKey = "20";
        }
        HashMap<String, String> props= new HashMap<>();
        props.put("pv", "v7.0.0.0.0325.1");
        props.put("pchn", "GP");
        props.put("sbhy", sbhyKey);
        props.put("apd", pushAppId);
        TclPusher.sendStat("t_device_activity", props);
        PLog.i(TAG, "start logActive...");
    }

    private long getLastReportTime(Context context) {
        // With nothing stored the value stays 0, so preferences are read again on each call until
        // a time is saved.
        if (lastReportTime == 0) {
            lastReportTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_KEY_LAST_REPORT, 0);
        }
        return lastReportTime;
    }

    private void saveLastReportTime(Context context) {
        lastReportTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_KEY_LAST_REPORT, lastReportTime).apply();
    }

    /**
     * Compares year and day of year in the default time zone, not elapsed time. A report at 23:50
     * followed by one at 00:10 counts as a new day. A stored time of 0 falls in 1970, so the first
     * startup report passes.
     */
    private boolean isNewDay(long lastTime) {
        Calendar calendar = Calendar.getInstance();
        int newYear = calendar.get(Calendar.YEAR);
        int newDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(lastTime);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
        PLog.i(TAG, " need  newDay = %d,  lastDay =  %d ", newDay, lastDay);
        return newDay != lastDay || newYear != lastYear;
    }

}
