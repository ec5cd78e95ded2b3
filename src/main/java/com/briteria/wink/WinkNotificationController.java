/*
 * Contract for showing, updating and hiding a status-bar notification and progress for each
 * Resource.
 */
package com.briteria.wink;

/**
 * 任务状态栏管理器
 * 
 */
public interface WinkNotificationController {

	void showNotification(Resource task);

	void showProgress(Resource task, int progress);

	void updateProgress(Resource task, int progress);

	void hideNotification(Resource task);

}
