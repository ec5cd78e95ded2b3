/*
 * Adapts Wink's WLog.Logger interface to the app's NLog, passing the tag, format message and
 * arguments through unchanged at every level.
 */
package com.mp3.freedownload.musicdownloader.wink.support;

import com.briteria.framework.log.NLog;
import com.briteria.wink.util.WLog;

/**
 * log tool class
 */

public class WinkLogger implements WLog.Logger {

    @Override
    public void verbose(String tag, String msg, Object... args) {
        NLog.verbose(tag, msg, args);
    }

    @Override
    public void debug(String tag, String msg, Object... args) {
        NLog.debug(tag, msg, args);

    }

    @Override
    public void info(String tag, String msg, Object... args) {
        NLog.info(tag, msg, args);
    }

    @Override
    public void warn(String tag, String msg, Object... args) {
        NLog.warn(tag, msg, args);
    }

    @Override
    public void error(String tag, String msg, Object... args) {
        NLog.error(tag, msg, args);
    }

    @Override
    public boolean isDebugEnabled() {
        // Reports debug logging as disabled to Wink no matter how NLog is configured, while
        // debug() itself still forwards any call it receives.
        return false;
    }
}
