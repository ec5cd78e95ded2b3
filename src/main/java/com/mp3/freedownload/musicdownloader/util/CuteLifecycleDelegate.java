/*
 * Receives application lifecycle callbacks from PushActivityLifecycleLogger and writes one debug
 * log line per callback under its tag; entering the foreground also checks ActivityStackHelper for
 * a top activity.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.content.Context;

import com.briteria.framework.log.NLog;
import com.ralsadex.base.PushActivityLifecycleLogger;

public class CuteLifecycleDelegate implements PushActivityLifecycleLogger.ApplicationLifecycleDelegate {
	private static final String LOG_TAG = "CuteLifecycleDelegate";
	private PushActivityLifecycleLogger lifecycleLogger;

	public void setLifecycleLogger(PushActivityLifecycleLogger logger) {
		lifecycleLogger = logger;
	}

	@Override
	public void willEnterBackground(Context appContext) {
		NLog.debug(LOG_TAG, "willEnterBackground");
	}

	@Override
	public void enterBackground(Context appContext) {
		NLog.debug(LOG_TAG, "enterBackground");
	}

	@Override
	public void becomeActiveFromSuspend(Context appContext) {
		NLog.debug(LOG_TAG, "becomeActiveFromSuspend");
	}

	@Override
	public void enterForeground(Context appContext) {
		NLog.debug(LOG_TAG, "enterForeground");

		if (ActivityStackHelper.getTopActivity() == null) {
			return;
		}

	}

	@Override
	public int getPriority() {
		return 0;
	}

	public int getBackgroundTimeoutMillis() {
		return 60000;
	}
}
