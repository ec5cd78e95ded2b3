/*
 * Routes the engine's debug lines, warnings and stack traces to whichever sink is set at call
 * time. setLogger can swap or clear the sink at any moment, and later calls follow it at once.
 * Formatting is left to the Logger when one is set; only the android.util.Log fallback formats
 * here.
 */
package com.briteria.wink.util;

import android.util.Log;

/**
 * The download engine's log. It writes through the Logger set by the app (WinkLogger), or to
 * android.util.Log when none is set. Messages are format strings when arguments follow.
 */
public final class WLog {

    public interface Logger {
        void verbose(String tag, String msg, Object... args);

        void debug(String tag, String msg, Object... args);

        void info(String tag, String msg, Object... args);

        void warn(String tag, String msg, Object... args);

        void error(String tag, String msg, Object... args);

        boolean isDebugEnabled();
    }

    private static final String TAG = "Wink";
    /**
     * The field is volatile, so a sink set on one thread is seen by logging on others. Each method
     * copies it to a local first, so it cannot turn null between the check and the call.
     */
    private static volatile Logger logger;

    private WLog() {
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void debug(String tag, String msg, Object... args) {
        Logger l = logger;
        if (l != null) {
            l.debug(tag, msg, args);
        } else {
            Log.d(tag, format(msg, args));
        }
    }

    public static void warn(String tag, String msg, Object... args) {
        Logger l = logger;
        if (l != null) {
            l.warn(tag, msg, args);
        } else {
            Log.w(tag, format(msg, args));
        }
    }

    public static void printStackTrace(Throwable t) {
        if (t == null) {
            return;
        }
        // The whole trace becomes one message under the "Wink" tag. Through a Logger it goes out
        // as an error, but on android.util.Log it is only a warning.
        String trace = Log.getStackTraceString(t);
        Logger l = logger;
        if (l != null) {
            l.error(TAG, trace);
        } else {
            Log.w(TAG, trace);
        }
    }

    /**
     * A null message gives "null". With no arguments the message comes back untouched, so a lone
     * "%" in plain text is never parsed. A pattern that does not fit its arguments, such as "%d"
     * with "x", throws, and the raw message is returned instead.
     */
    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
