/*
 * Static entry point that checks the arguments for SDK initialization and passes them to the
 * shared InitConfigManager. It also holds two pieces of process-wide state: a debug-log flag and
 * one registered data listener. The public initialize overloads reject a null context or an empty
 * app key by throwing inside their own try block, so the error is only logged and never reaches
 * the caller. Each overload then hands off to a private initConfig, which also requires at least
 * one platform name before calling the manager. Whether initialization succeeded is read back from
 * shared preferences, not from any field here.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;
import com.zalvilor.android.adsdk.ads.internal.report.ReportBase;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.lang.reflect.Method;

/**
 * This class provides a global initialization method for consumers to call
 * 
 */
public class HkMobileAds {

	/**
	 * Set only by openLog and never cleared in this class, so once enabled it stays true for the
	 * life of the process.
	 */
	private static boolean isOpenLog = false;

	/**
	 * Initializes the SDK configuration
	 * 
	 * @param context
	 *            the Application Context, such as getApplicationContext()
	 * @param skAppId
	 *            the app key
	 */
	public static void initialize(Context context, String skAppId, String... platforms) {
		try {
			if (context == null) {
				throw new IllegalArgumentException("context can not be null");
			}
			if (TextUtils.isEmpty(skAppId)) {
				throw new IllegalArgumentException("appkey can not be null");
			}
			// The app key is passed as the adKey parameter of the four-argument initConfig, and
			// the listener is null, so no success or failure callback is delivered.
			initConfig(context, null, skAppId, platforms);
		} catch (Throwable e) {
			L.e(e);
		}
	}

	public static void initialize(Context context, InitListener listener, String skAppId, String... platforms) {
		try {
			if (context == null) {
				throw new IllegalArgumentException("context can not be null");
			}
			if (TextUtils.isEmpty(skAppId)) {
				throw new IllegalArgumentException("appkey can not be null");
			}
			initConfig(context, listener, skAppId, platforms);
		} catch (Throwable e) {
			L.e(e);
		}
	}

	/**
	 * Only skAppId is checked here and in the six-argument initConfig, so adKey may be empty; both
	 * adKey and time are forwarded unchanged.
	 */
	public static void initialize(Context context, InitListener listener, String adKey, int time, String skAppId,
			String... platforms) {
		try {
			if (context == null) {
				throw new IllegalArgumentException("context can not be null");
			}
			if (TextUtils.isEmpty(skAppId)) {
				throw new IllegalArgumentException("appkey can not be null");
			}
			initConfig(context, listener, adKey, time, skAppId, platforms);
		} catch (Throwable e) {
			L.e(e);
		}
	}

	private static void initConfig(final Context context, final InitListener listener, final String adKey,
			final String... platforms) {
		// A missing or empty platforms array also ends initialization with only a log line; for
		// example, initialize(ctx, "key") with no platforms never reaches the manager.
		if (context == null || TextUtils.isEmpty(adKey) || platforms == null || platforms.length <= 0) {
			L.i_r("param error ：params can not be null");
			return;
		}
		InitConfigManager.getInstance(context).initConfig(adKey, platforms, listener);
	}

	private static void initConfig(final Context context, final InitListener listener, final String adKey,
			final int time, final String appKey, final String... platforms) {
		if (context == null || TextUtils.isEmpty(appKey) || platforms == null || platforms.length <= 0) {
			L.i_r("param error ：params can not be null");
			return;
		}
		// The arguments are reordered for the manager: app key and platforms first, then listener
		// and time, and the extra key last.
		InitConfigManager.getInstance(context).initConfig(appKey, platforms, listener, time, adKey);
	}

	/**
	 * 是否打开调试开关
	 */
	public static boolean isOpenLog() {
		return isOpenLog;
	}

	/**
	 * 打开调试开关
	 */
	public static void openLog() {
		isOpenLog = true;
		// Besides setting the local flag, this tries to switch on logging in a class found by
		// reflection; if that class is absent, only the exception message is logged.
		openHKAdLog();
	}

	private static void openHKAdLog() {
		try {
			Class<?> airpushLog = Class.forName("com.zalvilor.ownadsdk.HKAdLogControl");
			Method openLog = airpushLog.getDeclaredMethod("OpenAdLog");
			// The method is invoked with a null receiver, so the target must be static and take no
			// arguments.
			openLog.invoke(null);
		} catch (ClassNotFoundException e) {
			L.e(e.getMessage());
		} catch (Throwable e) {
			L.e(e);
		}
	}

	/**
	 * 是否初始化成功
	 */
	public static boolean isInitConfigSuccess(Context context) {
		return SharedPreferenceUtils.getInitConfig(context);
	}

	public interface InitListener {
		public void onInitSuccess();

		public void onInitFail(int errorCode);
	}

	/**
	 * 数据监听接口
	 */
	public static interface DataListener {

		/**
		 * 控制台上报数据监听
		 * 
		 * @param report
		 */
		void onCallback(ReportBase report);
	}

	private static DataListener mDataListener;

	/**
	 * 注册控制台数据上报监听器
	 * 
	 * @param listener
	 */
	public static void registerDataListener(DataListener listener) {
		// Unlike initialize, this check sits outside any try block, so a null listener throws to
		// the caller; a later call replaces the earlier listener.
		if (listener == null) {
			throw new IllegalArgumentException("listener can not be null");
		}
		mDataListener = listener;
	}

	public static DataListener getmDataListener() {
		return mDataListener;
	}
}
