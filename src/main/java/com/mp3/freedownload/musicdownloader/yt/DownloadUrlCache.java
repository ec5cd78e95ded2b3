/*
 * Keeps a process-wide static map from string to Video that lasts only while the same key stays
 * set. Callers read and write entries with getVideo and putVideo, and setKey decides when all
 * entries are dropped.
 */
package com.mp3.freedownload.musicdownloader.yt;

import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.wink.Video;

import java.util.HashMap;

public class DownloadUrlCache
{
	private static HashMap<String, Video> cache = new HashMap();
	public static String key = "";

	public DownloadUrlCache() {
	}

	public static Video getVideo(String str) {
		return cache.get(str);
	}

	public static void putVideo(String str, Video video) {
		cache.put(str, video);
	}

	// Clears the cache whenever the key changes or is empty
	public static void setKey(String keystr) {
		if (TextUtils.isEmpty(keystr) || !keystr.equals(key)) {
			cache.clear();
			key = keystr;
		}
	}
}
