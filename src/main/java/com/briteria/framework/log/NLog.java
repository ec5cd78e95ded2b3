package com.briteria.framework.log;

import android.util.Log;

/**
 * The app's log: each call takes a tag and a message that is a format string when arguments
 * follow it (String.format); without arguments the message is logged as it is.
 */
public final class NLog {

    private NLog() {
    }

    public static void verbose(String tag, String fmt, Object... args) {
        write(Log.VERBOSE, tag, fmt, args);
    }

    public static void debug(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        write(Log.INFO, tag, fmt, args);
    }

    public static void warn(String tag, String fmt, Object... args) {
        write(Log.WARN, tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        write(Log.ERROR, tag, fmt, args);
    }

    /**
     * A plain message, at debug level.
     */
    public static void log(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void printStackTrace(Throwable t) {
        if (t != null) {
            Log.w("NLog", Log.getStackTraceString(t));
        }
    }

    private static void write(int priority, String tag, String fmt, Object... args) {
        String msg = fmt;
        if (fmt != null && args != null && args.length > 0) {
            try {
                msg = String.format(fmt, args);
            } catch (RuntimeException e) {
                msg = fmt;
            }
        }
        // a trailing Throwable argument (e.g. error(tag, "msg: ", e)) gets its stack trace logged
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            msg = msg + '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        Log.println(priority, tag == null ? "NLog" : tag, msg == null ? "null" : msg);
    }
}
