/*
 * Wraps android.util.Log, giving each tag the "Push." prefix and switching debug and info output
 * by TclPusher.debugMode; d and i are short forms of logFormat and info.
 */
package com.ralsadex.mibc.library.utils;

import android.util.Log;

import com.ralsadex.mibc.library.TclPusher;

/**
 * Logger of the push library. Messages are String.format patterns; debug and info lines are
 * written only in debug mode, errors and exceptions always.
 */
public class PLog {

    private static final String TAG_PREFIX = "Push.";

    public static void logFormat(String tag, String format, Object... args) {
        // debugMode is read on every call, so changing it takes effect at once.
        if (TclPusher.debugMode) {
            Log.d(TAG_PREFIX + tag, format(format, args));
        }
    }

    public static void log(String tag, String msg) {
        if (TclPusher.debugMode) {
            Log.d(TAG_PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String format, Object... args) {
        logFormat(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        if (TclPusher.debugMode) {
            Log.i(TAG_PREFIX + tag, format(format, args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        info(tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(TAG_PREFIX + tag, format(format, args));
    }

    public static void logException(Throwable throwable) {
        // Logged at warning level with the stack trace, under the tag "Push.Exception".
        Log.w(TAG_PREFIX + "Exception", throwable);
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is used as is, so a % in a plain message is not parsed; a
        // null format becomes "null".
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
