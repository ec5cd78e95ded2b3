package com.briteria.wink;

import com.briteria.wink.request.DownloadInfo;

/**
 * 任务结束后的回调
 * 
 */
public interface WinkCompletionCallback {

	/**
	 * 完成后的任务信息
	 */
	void onComplete(Wink downloader, DownloadInfo request);

}
