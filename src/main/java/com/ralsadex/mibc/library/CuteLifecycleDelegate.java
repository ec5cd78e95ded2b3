package com.ralsadex.mibc.library;

import android.content.Context;

import com.ralsadex.base.PushActivityLifecycleLogger;
import com.ralsadex.mibc.library.stat.Stats;
import com.ralsadex.mibc.library.utils.PLog;

/**
 * Tracking Activity Lifecycle
 */

public class CuteLifecycleDelegate implements PushActivityLifecycleLogger.ApplicationLifecycleDelegate {

    public CuteLifecycleDelegate() {
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void willEnterBackground(Context context) {
        PLog.log("PLogProtocol", "willEnterBackground");
    }

    @Override
    public void enterBackground(Context context) {
        PLog.log("PLogProtocol", "enterBackground");
    }

    @Override
    public void becomeActiveFromSuspend(Context context) {
        PLog.log("PLogProtocol", "becomeActiveFromSuspend");
    }

    @Override
    public void enterForeground(Context context) {
        // Only this transition records activity, as logActive(1). The network callback in
        // TclPusher records logActive(0) when the connection comes back.
        PLog.log("PLogProtocol", "enterForeground");
        Stats.logActive(1);

    }

}
