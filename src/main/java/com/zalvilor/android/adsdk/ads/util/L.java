/*
 * Thin logging wrapper over android.util.Log with the fixed tag "adSdk". Each public method
 * funnels into log. log prints only when HkMobileAds reports logging open, the caller's on flag is
 * true and the static debug flag is true. The _r variants force debug to true for one call and
 * then restore it, so they bypass only that last check.
 */
package com.zalvilor.android.adsdk.ads.util;

import android.util.Log;

import com.zalvilor.android.adsdk.ads.HkMobileAds;

public class L {
    /**
     * Global switch read by log; the _r methods change it for the length of one call.
     */
    public static boolean debug = true;
    private static final String TAG = "adSdk";
    private static final String LOG_FORMAT = "%1$s\n%2$s";

    /**
     * Marks the on parameters; all of its constants are true.
     */
    public static @interface LogConfig {
        boolean adSdk = true;
        boolean Request = true;
        boolean AdPool = true;
        boolean Repo = true;
    }

    public L() {
    }

    public static void d(String msg, Object... args) {
        d(true, msg, args);
    }

    public static void d(@L.LogConfig boolean on, String msg, Object... args) {
        // Levels 3 to 6 are Log.DEBUG, INFO, WARN and ERROR.
        log(3, (Throwable)null, on, msg, args);
    }

    public static void i(String msg, Object... args) {
        i(true, msg, args);
    }

    public static void i(@L.LogConfig boolean on, String msg, Object... args) {
        log(4, (Throwable)null, on, msg, args);
    }

    public static void i_r(String msg, Object... args) {
        // The _r variants set debug to true while logging, then restore its previous value.
        i_r(true, msg, args);
    }

    public static void i_r(@L.LogConfig boolean on, String msg, Object... args) {
        boolean old = debug;
        debug = true;
        try {
            log(4, (Throwable)null, on, msg, args);
        } finally {
            debug = old;
        }
    }

    public static void w(String msg, Object... args) {
        w(true, msg, args);
    }

    public static void w(@L.LogConfig boolean on, String msg, Object... args) {
        log(5, (Throwable)null, on, msg, args);
    }

    /**
     * Passes an empty argument array, which skips formatting, so the throwable's message and stack
     * trace are printed as they are.
     */
    public static void e(Throwable throwable) {
        e(throwable, (String)null, new Object[0]);
    }

    public static void e(String msg, Object... args) {
        e((Throwable)null, msg, args);
    }

    public static void e(@L.LogConfig boolean on, String msg, Object... args) {
        e((Throwable)null, on, msg, args);

    }

    public static void e(Throwable throwable, String msg, Object... args) {
        e(throwable, true, msg, args);
    }

    public static void e(Throwable throwable, boolean on, String msg, Object... args) {
        log(6, throwable, on, msg, args);

    }
    public static void e_r(Throwable throwable) {
        e_r(throwable, (String)null, new Object[0]);
    }

    public static void e_r(String msg, Object... args) {
        e_r((Throwable)null, msg, args);
    }

    public static void e_r(@L.LogConfig boolean on, String msg, Object... args) {
        e_r((Throwable)null, on, msg, args);
    }
    public static void e_r( Throwable throwable, String msg, Object... args) {
        e_r(throwable, true, msg, args);

    }
    public static void e_r(Throwable throwable, boolean on, String msg, Object... args) {
        boolean old = debug;
        debug = true;
        try {
            log(6, throwable, on, msg, args);
        } finally {
            debug = old;
        }
    }

    private static void log(int logLevel, Throwable throwable, boolean on, String msg, Object... args) {
        if (!HkMobileAds.isOpenLog() || !on) {
            return;
        }
        if (!debug) {
            return;
        }

        //formatting
        for (int i = 0; i < args.length; i++) {
            // Null arguments become empty strings in the caller's own varargs array, so
            // String.format prints nothing for them instead of "null".
            if (args[i] == null) {
                args[i] = "";
            }
        }

        // Without arguments the message is printed unformatted, so a literal % needs no escaping.
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        if (throwable != null) {
            // A null message falls back to the throwable's message, and the stack trace is then
            // appended on a new line.
            if (msg == null) {
                msg = throwable.getMessage();
            }
            msg = String.format(LOG_FORMAT, msg, Log.getStackTraceString(throwable));
        }
        Log.println(logLevel, TAG, msg);
    }
}
