/*
 * Collects configuration for a Wink instance; the package-private build fills in defaults, creates
 * the WinkSetting and passes it with the network sensor to the Wink constructor. A limit left at 0
 * means "use the default": build swaps a zero maxRunningTasks, maxSilentRunningSize or
 * minimumSdSpace for the WinkSetting constants. The network sensor does not go through WinkSetting
 * but straight to Wink.
 */
package com.briteria.wink;

import android.content.Context;

import com.briteria.wink.model.SQLiteInterceptor;
import com.briteria.wink.util.NetworkSensor;

public class WinkBuilder {

    private NetworkSensor networkSensor;
    private int maxRunningTasks;
    private int maxSilentRunningSize;
    private long minimumSdSpace;
    private boolean resumeEnabled;
    private String taskName;
    private final Context appContext;
    private SQLiteInterceptor sqliteInterceptor;
    private String cacheDirectory;
    private boolean autoStart = true;
    private boolean silentMode;

    public WinkBuilder(Context appContext) {
        // Only the application context is kept, so a builder created from an Activity does not
        // hold on to that Activity.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * 维持最大静默运行任务的数量
     */
    public WinkBuilder setMaxSilentRunningSize(int size) {
        // Negatives are rejected, but 0 passes and is later replaced by
        // WinkSetting.defaultMaxSilentRunning (1) in build.
        if (size < 0) {
            throw new IllegalArgumentException("maxSilentRunningSize must be > 0");
        }
        maxSilentRunningSize = size;
        return this;
    }

    /**
     * 最小SD空间
     */
    public WinkBuilder setMinimumSdSpace(long size) {
        // As with the silent size, 0 is accepted and becomes WinkSetting.defaultMinimumSdSpace (10
        // * 1024 * 1024 = 10485760) in build.
        if (size < 0) {
            throw new IllegalArgumentException("minimumSdSpace must be > 0");
        }
        minimumSdSpace = size;
        return this;
    }

    public WinkBuilder setResumeEnabled(boolean enabled) {
        resumeEnabled = enabled;
        return this;
    }

    public WinkBuilder setTaskName(String name) {
        taskName = name;
        return this;
    }

    public NetworkSensor getNetworkSensor() {
        return networkSensor;
    }

    public void setNetworkSensor(NetworkSensor networkSensor) {
        this.networkSensor = networkSensor;
    }

    public SQLiteInterceptor getSqliteInterceptor() {
        return sqliteInterceptor;
    }

    public void setSqliteInterceptor(SQLiteInterceptor sqliteInterceptor) {
        this.sqliteInterceptor = sqliteInterceptor;
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    public void setCacheDirectory(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    Wink build() {

        // No method in this class assigns maxRunningTasks, so this branch always applies and
        // yields 3.
        if (0 == maxRunningTasks) {
            maxRunningTasks = WinkSetting.defaultMaxRunningTasks;
        }
        if (0 == maxSilentRunningSize) {
            maxSilentRunningSize = WinkSetting.defaultMaxSilentRunning;
        }
        if (0 == minimumSdSpace) {
            minimumSdSpace = WinkSetting.defaultMinimumSdSpace;
        }

        // Constructing WinkSetting may create or replace the cache directory on disk, so build
        // touches the file system when cacheDirectory is non-empty.
        WinkSetting setting = new WinkSetting(maxRunningTasks, maxSilentRunningSize, minimumSdSpace, resumeEnabled, taskName, sqliteInterceptor, autoStart, silentMode, cacheDirectory);
        return new Wink(appContext, setting, networkSensor);
    }

}
