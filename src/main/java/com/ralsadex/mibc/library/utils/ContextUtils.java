package com.ralsadex.mibc.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ContextUtils {

    /**
     * Init is skipped without a context, and in any process of the app other than its main one
     * (the process named after the package). When the process name can't be found, init goes on.
     */
    public static boolean shouldSkipInit(Context context) {
        if (context == null) {
            return true;
        }
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    processName = info.processName;
                }
            }
        }
        return processName != null && !processName.equals(context.getPackageName());
    }
}
