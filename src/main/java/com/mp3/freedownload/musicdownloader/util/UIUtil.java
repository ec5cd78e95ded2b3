/*
 * Returns the Activity's private mHandler field, read by reflection through InvokeUtil; if the
 * read throws, it logs the error and returns a new Handler on the main looper.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.briteria.framework.log.NLog;

public class UIUtil {
    public static Handler getHandler(Activity activity) {
        try {
            return (Handler) InvokeUtil.getFieldValue(activity, Activity.class, "mHandler");
        } catch (final Exception ex) {
            NLog.printStackTrace(ex);
            return new Handler(Looper.getMainLooper());
        }
    }
}
