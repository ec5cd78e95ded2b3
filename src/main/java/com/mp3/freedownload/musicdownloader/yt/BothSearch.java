/*
 * Routes a query to a search extractor chosen by a type string and forwards to its callback only
 * results for the latest query. Type "0" is answered with onUnsupported at once; other types use
 * an extractor from ExtractorGetter, reused while the type stays the same. Extractor errors also
 * surface as onUnsupported.
 */
package com.mp3.freedownload.musicdownloader.yt;

import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.base.ExtractorGetter;
import com.mp3.freedownload.musicdownloader.base.SearchExtractor;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;

import java.util.List;

public class BothSearch
{
	private SearchExtractor extractor;
	private String type;
	private String query;
	private IOnBothSearchCallback callback;

	public BothSearch() {
		extractor = null;
	}

	public void search(String query, String type) {
		// Stored before dispatch so that callbacks carrying an older query can be ignored.
		this.query = query;
		if ("0".equals(type)) {
			if (callback != null) {
				callback.onUnsupported();
			}
		} else {
			startSearch(query, type);
		}
	}

	private void startSearch(String query, String type) {
		// The extractor is built on the first call and again whenever the type changes.
		if (extractor == null || !type.equals(this.type)) {
			this.type = type;
			extractor = ExtractorGetter.createSearchExtractor(type);
			extractor.setResultsCallBack(new SearchExtractor.IOnSearchResultsCallBack() {
				@Override
				public void onResults(List<TrackBean> tracks, String str) {
					// Compared by text: after searching "a" then "b", late results tagged "a" are
					// dropped, and results with an empty query never pass.
					if (!TextUtils.isEmpty(str) && BothSearch.this.query.equals(str)) {
						if (callback != null) {
							callback.onResults(tracks);
						}

					}
				}

				@Override
				public void onError(String str) {
					if (!TextUtils.isEmpty(str) && BothSearch.this.query.equals(str)) {
						if (callback != null) {
							callback.onUnsupported();
						}

					}
				}
			});
		}
		extractor.search(query);
	}

	public void setCallback(IOnBothSearchCallback callback) {
		this.callback = callback;
	}

	public interface IOnBothSearchCallback {
		void onUnsupported();

		void onResults(List<TrackBean> tracks);
	}
}
