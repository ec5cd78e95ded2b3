/*
 * Starts one xm search at a time through XMTask and relays the outcome to the inherited results
 * callback. Each new search removes the task registered under "5" in TaskManager before
 * registering its own, and the stored query is the one reported back with results or errors.
 */
package com.mp3.freedownload.musicdownloader.xm;

import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.base.SearchExtractor;
import com.mp3.freedownload.musicdownloader.base.TaskManager;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.briteria.framework.log.NLog;

import java.util.List;

public class XMSearch extends SearchExtractor
{
	private String query;
	private static String TAG = "XMSearch";

	@Override
	public void search(String query)
	{
		NLog.log(TAG, "search = " + query);
		startSearch(query);
	}

	@Override
	public void startSearch()
	{
	}

	@Override
	public void getMusicInfo(String url)
	{
	}
	
	private void startSearch(String query)
	{
		this.query = query;
		// Key "5" is the same platform tag that XMTask puts on every track it returns.
		TaskManager.removeTask("5");
		XMTask task = new XMTask();
		task.setListener(new XMTask.IOnSearchResultListener()
		{
			@Override
			public void onResults(List<TrackBean> beans)
			{
				// A null list (request failed) and an empty list both go to loadMore with the
				// query, which reports onError for any non-null query, so the caller sees no-hits
				// and failure alike.
				if (beans == null || beans.size() == 0) {
					loadMore(XMSearch.this.query);
				} else {
					if (resultsCallBack != null) {
						resultsCallBack.onResults(beans, XMSearch.this.query);
						// The "success" report is sent only when a callback is set to receive the
						// results.
						AnalyticsUtils.reportSearchRespond("XM", "success");
					}
				}
			}
		});
		task.execute(query);
		TaskManager.addTask("5", task);
	}

	@Override
	public void loadMore(String token) {
		if (token != null) {
			notifyFailure();
		} else {
			notifyEmptyResults();
		}
	}

	private void notifyEmptyResults() {
		if (resultsCallBack != null) {
			resultsCallBack.onResults(null, query);
		}
	}

	private void notifyFailure() {
		if (resultsCallBack != null) {
			resultsCallBack.onError(query);
		}
	}
}
