/*
 * Runs the app's update check as a process-wide singleton. startUpgrade turns away auto checks
 * made within a day of the last one and requests that come while one is already running.
 * requestVersionInfo then sends a signed query of device and app details. On a reply,
 * evaluateVersion compares the returned version code with the installed one, and a newer version
 * is handed to the registered UpdateConfirmer. Each reply or failure clears the running flag,
 * stamps lastCheckTime and, for manual checks only, posts the result code as an UpdateEvent.
 */
package com.mp3.freedownload.musicdownloader.update;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.http.Connections;
import com.mp3.freedownload.musicdownloader.http.Protocol;
import com.mp3.freedownload.musicdownloader.http.ProtocolCallback;
import com.mp3.freedownload.musicdownloader.util.ContextUtils;
import com.mp3.freedownload.musicdownloader.util.SignUtil;
import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.util.PrefsUtils;
import com.briteria.framework.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdateManager {

    private static final String TAG = "UpdateManager";
    public static final int ACTION_AUTO = 0;
    public static final int ACTION_MANUAL = 1;
    private static final int STATUS_IDLE = 0x00;
    private static final int STATUS_CHECKED = 0x01;
    private static final int STATUS_SAME_VERSION = 0x02;
    private static final int STATUS_NEW_VERSION = 0x03;
    private static final long ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L;
    /**
     * Holds ACTION_AUTO or ACTION_MANUAL for the check in flight, and notifyUpgradeResult reads it
     * to decide whether the outcome is posted.
     */
    private volatile int currentAction;
    /**
     * Holds the time of the last reply or failure in milliseconds, and starting at 0 lets the
     * first auto check pass the interval test.
     */
    private long lastCheckTime = 0;
    /**
     * True from the moment a request is queued until its callback runs, and startUpgrade reads it
     * to avoid sending a second request at once.
     */
    private boolean updating;
    private UpdateConfirmer confirmer;
    private int status = STATUS_IDLE;

    private static class SingleHolder {
        private static final UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    private UpdateManager() {

    }

    public void setConfirmer(UpdateConfirmer confirmer) {
        this.confirmer = confirmer;
    }

    private boolean isCheckIntervalPassed() {
        long now = System.currentTimeMillis();
        // The test is strictly greater, so exactly 24 hours after the last check an auto check is
        // still refused.
        return now - lastCheckTime > ONE_DAY_MILLIS;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    public int startUpgrade(int action) {
        NLog.debug(TAG, "startUpgrade action = %d", action);
        if (action == ACTION_AUTO && !isCheckIntervalPassed()) {
            NLog.info(TAG, "auto upgrade too frequently");
            return 5;
        }

        if (updating) {
            NLog.error(TAG, "already updating...");
            // A request is already out. If that request was auto (0) and this one is manual (1),
            // the running check is promoted so its result gets posted, and 0 is returned;
            // otherwise 4 is returned and nothing changes.
            if (currentAction < action) {
                currentAction = action;
                return 0;
            }
            return 4;
        }
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            NLog.error(TAG, "network unavailable");
            return -6;
        }
        currentAction = action;
        NLog.info(TAG, "start upgrading...");
        setStatus(STATUS_IDLE);
        updating = true;
        requestVersionInfo();
        return 0;
    }

    public void notifyNewVersion(VersionInfo versionInfo) {
        setStatus(STATUS_NEW_VERSION);
        if (confirmer != null) {
            confirmer.confirm(versionInfo);
        }
    }

    private void requestVersionInfo() {
        Context context = GlobalContext.getInstance().getContext();
        String packageName = context.getPackageName();
        int versionCode = ContextUtils.getVersionCode(context);
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        String model = Build.MODEL;
        // The signature covers the values in this list order (language, country, model, package,
        // version code), which differs from the argument order of checkUpdate, and reordering
        // either list changes the sign that is sent.
        List<String> keys = new ArrayList<>();
        keys.add(language);
        keys.add(country);
        keys.add(model);
        keys.add(packageName);
        keys.add(String.valueOf(versionCode));
        String sign = SignUtil.signParams(keys);
        VersionInfoService service = Connections.createService(VersionInfoService.class);

        service.checkUpdate(model, country, packageName, String.valueOf(versionCode), language, sign)
                .enqueue(new ProtocolCallback<VersionInfo>() {
                    @Override
                    public void onSuccess(Protocol<VersionInfo> protocol) {

                        NLog.info(TAG, "VersionInfoService  onSuccess");
                        int result = 8;
                        try {
                            VersionInfo data = protocol.data;
                            // IDLE and CHECKED evaluate the reply. Only result 3 falls through
                            // into the NEW_VERSION case, which hands the data to the confirmer,
                            // while results 1 and 2 break out.
                            switch (status) {
                                case STATUS_IDLE:
                                case STATUS_CHECKED: {
                                    result = evaluateVersion(data);
                                    NLog.info(TAG, "check updateStatus = %d", result);
                                    // 3: a newer version is available
                                    if (result != 3) {
                                        break;
                                    }
                                }
                                case STATUS_NEW_VERSION:
                                    notifyNewVersion(data);
                                    break;
                                default:
                                    throw new IllegalStateException("invalid status");
                            }
                        } catch (Exception e) {
                            result = -1;
                        } finally {
                            // Runs whether evaluation succeeded or threw, so the flag is cleared
                            // and the interval timer restarts after every reply.
                            lastCheckTime = System.currentTimeMillis();
                            updating = false;
                            notifyUpgradeResult(result);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String message) {
                        NLog.warn(TAG, "onFailure: %s", message);
                        // A failed request also restarts the one-day timer, so a failed auto check
                        // is not retried for a day, and it reports -1.
                        updating = false;
                        lastCheckTime = System.currentTimeMillis();
                        notifyUpgradeResult(-1);
                    }
                });
    }

    // Returns 1 for no new version, 2 for the same version, 3 for a newer version.
    private int evaluateVersion(VersionInfo info) {
        setStatus(STATUS_CHECKED);
        if (info == null) {
            return 1;
        }
        Context context = GlobalContext.getInstance().getContext();
        if (context == null) {
            NLog.error(TAG, "check updateStatus context == null");
            return 1;
        }
        int currentVersionCode = ContextUtils.getVersionCode(context);
        int versionCode = info.versionCode;
        NLog.error(TAG, "check updateStatus oldVersion:%d, newVersion:%d", currentVersionCode, versionCode);
        // The server's version code is stored under new_version even when it is not newer than the
        // installed one.
        PrefsUtils.putInt(context, "new_version", info.versionCode);
        if (versionCode < currentVersionCode) {
            NLog.error(TAG, "check updateStatus NO_NEW_VERSION");
            return 1;
        } else if (versionCode == currentVersionCode) {
            return 2;
        } else {
            // For a newer version, versionName may carry a second package after a semicolon. For
            // example, "2.1;com.example.app" gives versionName "2.1" and gpPkg "com.example.app".
            // Without a semicolon, gpPkg falls back to packageName.
            if (!TextUtils.isEmpty(info.versionName)) {
                String[] infoList = info.versionName.split(";");
                if (infoList.length > 1) {
                    info.gpPkg = infoList[1];
                    info.versionName = infoList[0];
                } else {
                    info.gpPkg = info.packageName;
                }
            } else {
                info.gpPkg = info.packageName;
            }
            return 3;
        }
    }

    private void notifyUpgradeResult(int result) {
        // Auto checks stay silent, so only a check started as manual or promoted to manual posts
        // its result.
        if (currentAction == ACTION_AUTO) {
            return;
        }
        UpdateEvent event = new UpdateEvent(2);
        event.result = result;
        NotificationCenter.getInstance().post(event);
    }
}
