/*
 * Starts an RDTask for each query and passes non-empty results to the inherited callback under the
 * query that produced them. Null and empty results both arrive as onResults with a null list.
 * Earlier tasks keep running, so stale results are filtered in the listener.
 */
package com.mp3.freedownload.musicdownloader.yt;

import com.mp3.freedownload.musicdownloader.base.SearchExtractor;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.rilds.RDTask;
import com.briteria.framework.log.NLog;

import java.util.List;

public class DefaultSearch extends SearchExtractor
{
	private static String TAG = "RildsSearch";

	private String query;

	@Override
	public void search(String string)
	{
		NLog.log(TAG, "search = " + string);
		startSearch(string);
	}

	@Override
	public void getMusicInfo(String url)
	{

	}

	@Override
	public void startSearch()
	{

	}

	private void startSearch(String query)
	{
		this.query = query;
		RDTask task = new RDTask();
		task.setListener(new RDTask.IOnSearchResultListener() {
			@Override
			public void onResults(List<TrackBean> beans) {
				// This is a reference check: the captured query must be the same String object as
				// the latest one stored, so a result from an older search is dropped even when a
				// later search used equal text.
				if (query != DefaultSearch.this.query) {
					return;
				}
				if (beans != null && beans.size() != 0) {
					if (resultsCallBack != null) {
						resultsCallBack.onResults(beans, query);
					}

				} else {
					// Null and empty lists both report empty results.
					notifyEmptyResults();
				}
			}
		});
		task.execute(new String[]{query});
	}

	@Override
	public void loadMore(String token) {
		// A non-null token reports onError; a null token reports empty results.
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
