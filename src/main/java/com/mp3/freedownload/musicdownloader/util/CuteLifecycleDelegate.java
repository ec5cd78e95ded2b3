package com.mp3.freedownload.musicdownloader.util;

import android.content.Context;

import com.briteria.framework.log.NLog;

/**
 * Every lifecycle callback here only writes a debug log line.
 */
public class CuteLifecycleDelegate implements ActivityLifecycleLogger.ApplicationLifecycleDelegate {
	private static final String LOG_TAG = "CuteLifecycleDelegate";
	private ActivityLifecycleLogger lifecycleLogger;

	public void setLifecycleLogger(ActivityLifecycleLogger logger) {
		lifecycleLogger = logger;
	}

	@Override
	public void onWillEnterBackground(Context appContext) {
		NLog.debug(LOG_TAG, "willEnterBackground");
	}

	@Override
	public void onEnterBackground(Context appContext) {
		NLog.debug(LOG_TAG, "enterBackground");
	}

	@Override
	public void onBecomeActiveFromSuspend(Context appContext) {
		NLog.debug(LOG_TAG, "becomeActiveFromSuspend");
	}

	@Override
	public void onEnterForeground(Context appContext) {
		NLog.debug(LOG_TAG, "enterForeground");

		if (ActivityStackHelper.getCurrentActivity() == null) {
			return;
		}

	}

	@Override
	public int getBackgroundTimeoutMillis() {
		// One minute, in milliseconds.
		return 60000;
	}
}
