package com.briteria.wink;

import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

public interface WinkCallback {
		
	void onStart();
	
	/**
	 * The bulk callbacks take varargs; onProgressChanged reports a single request.
	 */
	void onTasksAdded(DownloadInfo...downloads);
	
	void onTasksRemoved(DownloadInfo...downloads);
	
	void onStateChanged(DownloadInfo downloadInfo, DownloadState state);
	
	void onProgressChanged(DownloadInfo request);

}
