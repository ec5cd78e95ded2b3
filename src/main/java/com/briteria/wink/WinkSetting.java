/*
 * Holds the download engine's configuration: concurrency limits, minimum SD space, resume flag,
 * task name, SQLite interceptor, cache directory, and auto-start and silent flags. WinkBuilder
 * fills it through the package constructor, createDefault gives a preset, and the copy constructor
 * and clone duplicate an instance field by field while sharing the interceptor and cache File
 * references. Most setters are package-private, so outside code can change only the cache
 * directory and silent mode after creation, and setting the cache directory creates that directory
 * on disk.
 */
package com.briteria.wink;

import android.text.TextUtils;

import com.briteria.wink.model.SQLiteInterceptor;
import com.briteria.wink.util.WLog;

import java.io.File;

public class WinkSetting implements Cloneable {

	/** 默认单次任务执行的最大Request数量 */
	static final int defaultMaxRunningTasks = 3;

	/** 默认最大静默运行Request数量 */
	static final int defaultMaxSilentRunning = 1;

	/** 默认最小sd空间 */
	static final long defaultMinimumSdSpace = 10 * 1024 * 1024;

	/** 默认下载任务的名称 */
	static final String defaultTaskName = "wink_task";

	/** 可同时执行的任务数 */
	private int maxRunningTasks;
	/** 维持最小运行的任务数 */
	private int maxSilentRunningSize;
	/** 最小SD空间 */
	private long minimumSdSpace;
	/** 是否采用断点续传 */
	private boolean resumeEnabled;
	/** 下载任务的名称 */
	private String taskName;
	/** sqlite拦截器 */
	private SQLiteInterceptor sqliteInterceptor;
	/** 任务缓存目录 */
	private File cacheDirectory;
	/** 是否自动开始任务 */
	private boolean autoStart = true;
	/** 是否静默模式 */
	private boolean silentMode;
	
	

	private WinkSetting() {
	}

	WinkSetting(int maxRunningTasks, int maxSilentRunningSize, long minimumSdSpace, boolean resumeEnabled, String taskName, SQLiteInterceptor sqliteInterceptor, boolean autoStart, boolean silentMode, String cacheDir) {
		this.maxRunningTasks = maxRunningTasks;
		this.maxSilentRunningSize = maxSilentRunningSize;
		this.minimumSdSpace = minimumSdSpace;
		this.resumeEnabled = resumeEnabled;
		this.taskName = taskName;
		this.sqliteInterceptor = sqliteInterceptor;
		this.autoStart = autoStart;
		this.silentMode = silentMode;
		// An empty or null cacheDir leaves cacheDirectory null. A plain file at the path is
		// deleted and a directory made in its place, and a missing path is created with its
		// parents; the mkdirs and delete results are not checked before the File is stored.
		if (!TextUtils.isEmpty(cacheDir)) {
			try {
				File cacheFile = new File(cacheDir);
				if (cacheFile.exists()) {
					if (cacheFile.isFile()) {
						cacheFile.delete();
						cacheFile.mkdirs();
					}
				}else{
					cacheFile.mkdirs();
				}
				this.cacheDirectory = cacheFile;
			} catch (SecurityException e) {
				// A SecurityException reaches the caller, so denied file access makes
				// construction, and so WinkBuilder.build, fail.
				throw e;
			} catch (Exception e) {
				// Any other exception is only logged, and cacheDirectory stays null.
				WLog.printStackTrace(e);
			}
		}
	}

	/**
	 * Shallow copy: the new instance shares the interceptor and cache File with setting, which
	 * must not be null.
	 */
	WinkSetting(WinkSetting setting) {
		this.maxRunningTasks = setting.maxRunningTasks;
		this.maxSilentRunningSize = setting.maxSilentRunningSize;
		this.resumeEnabled = setting.resumeEnabled;
		this.minimumSdSpace = setting.minimumSdSpace;
		this.taskName = setting.taskName;
		this.sqliteInterceptor = setting.sqliteInterceptor;
		this.cacheDirectory = setting.cacheDirectory;
		this.autoStart = setting.autoStart;
		this.silentMode = setting.silentMode;
	}

	/**
	 * Preset with 3 running tasks, 1 silent task, minimum space 10485760 and resume on; taskName,
	 * the interceptor and cacheDirectory stay null, and autoStart keeps its field default true.
	 */
	static WinkSetting createDefault() {

		WinkSetting settings = new WinkSetting();

		// Initialize the argument.
		settings.setMaxRunningTasks(defaultMaxRunningTasks);
		settings.setMaxSilentRunningSize(defaultMaxSilentRunning);
		settings.setMinimumSdSpace(defaultMinimumSdSpace);
		settings.setResumeEnabled(true);

		return settings;
	}

	/**
	 * 获取缓存目录
	 */
	public File getCacheDirectory() {
		return cacheDirectory;
	}

	/**
	 * 设置缓存目录
	 */
	public void setCacheDirectory(String dir) {
		// File work is skipped when dir equals the current absolute path; a relative dir such as
		// "cache" never matches, so the directory checks run again.
		if (cacheDirectory!=null&&cacheDirectory.getAbsolutePath().equals(dir)) {
			return;
		}
		if (!TextUtils.isEmpty(dir)) {
			try {
				File cacheFile = new File(dir);
				if (cacheFile.exists()) {
					if (cacheFile.isFile()) {
						cacheFile.delete();
						cacheFile.mkdirs();
					}
				}else{
					cacheFile.mkdirs();
				}
				this.cacheDirectory = cacheFile;
			} catch (SecurityException e) {
				throw e;
			} catch (Exception e) {
				WLog.printStackTrace(e);
			}
		}else{
			// An empty or null dir clears the setting without touching the file system.
			this.cacheDirectory = null;
		}
	}

	/**
	 * 获取最大执行任务数
	 */
	public int getMaxRunningTasks() {
		return maxRunningTasks;
	}

	/**
	 * 设置最大执行任务数
	 */
	void setMaxRunningTasks(int maxRunningTasks) {
		this.maxRunningTasks = maxRunningTasks;
	}

	/**
	 * 获取最大静默运行任务数
	 */
	public int getMaxSilentRunningSize() {
		return maxSilentRunningSize;
	}

	/**
	 * 设置最大静默运行任务数
	 */
	void setMaxSilentRunningSize(int maxSilentRunningSize) {
		this.maxSilentRunningSize = maxSilentRunningSize;
	}

	/**
	 * 获取最小运行SD空间
	 */
	public long getMinimumSdSpace() {
		return minimumSdSpace;
	}

	/**
	 * 设置最小运行SD空间
	 */
	void setMinimumSdSpace(long minimumSdSpace) {
		this.minimumSdSpace = minimumSdSpace;
	}

	/**
	 * 是否使用断点续传
	 */
	public boolean isResumeEnabled() {
		return resumeEnabled;
	}

	/**
	 * 设置断点续传
	 */
	void setResumeEnabled(boolean resumeSupported) {
		this.resumeEnabled = resumeSupported;
	}

	/**
	 * 获取任务的名称
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * 设置任务的名称
	 */
	void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * 获取SQLite拦截器
	 */
	public SQLiteInterceptor getSqliteInterceptor() {
		return sqliteInterceptor;
	}

	/**
	 * 是否自动开始
	 */
	public boolean isAutoStart() {
		return autoStart;
	}

	/**
	 * 设置是否自动开始
	 */
	void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/**
	 * 获取静默模式标记
	 */
	public boolean isSilentMode() {
		return silentMode;
	}

	/**
	 * 设置静默模式
	 */
	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field, autoStart and silentMode included, so the
		// assignments below restate those values; references such as the interceptor and cache
		// File are shared, not deep-copied.
		WinkSetting newSettings = (WinkSetting) super.clone();
		newSettings.maxRunningTasks = this.maxRunningTasks;
		newSettings.maxSilentRunningSize = this.maxSilentRunningSize;
		newSettings.resumeEnabled = this.resumeEnabled;
		newSettings.minimumSdSpace = this.minimumSdSpace;
		newSettings.taskName = this.taskName;
		newSettings.sqliteInterceptor = this.sqliteInterceptor;
		newSettings.cacheDirectory = this.cacheDirectory;
		return newSettings;
	}
}
