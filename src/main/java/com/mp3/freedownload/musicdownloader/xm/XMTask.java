/*
 * Runs the xm song search off the UI thread. doInBackground passes the first parameter to
 * fetchSongs, which sends a GET to XMConfig.searchUrl with the URL-encoded term, reads the whole
 * body, parses it with Gson into XMTrack and maps each song that has a listen file to a TrackBean.
 * onPostExecute hands the list to the listener on the main thread; the listener is read only
 * there, so it has to be set before the task finishes.
 */
package com.mp3.freedownload.musicdownloader.xm;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.bean.XMTrack;
import com.briteria.framework.log.NLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class XMTask extends AsyncTask<String, Void, List<TrackBean>>
{
	private XMTask.IOnSearchResultListener listener;
	@Override
	protected List<TrackBean> doInBackground(String... params)
	{
		return searchInBackground(params);
	}

	@Override
	protected void onPostExecute(List<TrackBean> beans)
	{
		deliverResult(beans);
	}

	private List<TrackBean> fetchSongs(String searchKey)
	{
		NLog.log("RobinTest", "XMTask.search", new Object[0]);
		// This list is returned as-is, so a well-formed response without usable songs yields an
		// empty list, not null.
		List<TrackBean> trackBeans = new ArrayList();
		HttpURLConnection connection = null;
		BufferedReader bufferedReader = null;
		try {
			StringBuilder result = new StringBuilder();
			String urlStr = XMConfig.searchUrl + URLEncoder.encode(searchKey, "UTF-8");
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Referer", "http://m.xiami.com");
			connection.setRequestProperty("Host", "api.xiami.com");
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
			connection.setRequestProperty("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
			connection.setRequestProperty("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setRequestProperty("Connection", "Keep-Alive");
			// Connect and read each time out after 8000 ms, and a timeout ends in the catch below
			// as a failure.
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					result.append(line);
				}
			} finally {
				// The reader is closed and the connection dropped before parsing, even when
				// reading throws.
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				connection.disconnect();
			}
			Gson gson = new Gson();
			XMTrack track = gson.fromJson(result.toString(), XMTrack.class);
			// A response without data or songs returns early, so it skips the "empty" report
			// further down.
			if (track == null || track.data == null || track.data.songs == null || track.data.songs.size() <= 0) {
				return trackBeans;
			}
			for (XMTrack.DataBean.SongsBean bean: track.data.songs) {
				// Songs without a listen_file are dropped, because that URL becomes both the
				// stream URL and the final URL.
				if (!TextUtils.isEmpty(bean.listen_file)) {
					TrackBean item = new TrackBean(bean.song_id, bean.artist_logo, bean.song_name, bean.artist_name, null, bean.listen_file, null);
					item.setFinalUrl(bean.listen_file);
					item.setPlatform("5");
					trackBeans.add(item);
				}
			}
		} catch (Exception e) {
			NLog.printStackTrace(e);
			AnalyticsUtils.reportSearchRespond("XM", "fail");
			// Any exception, from the network or from malformed JSON, is reported as "fail" and
			// yields null.
			return null;
		}
		// Only reached after parsing succeeded, e.g. three songs that all lack a listen file give
		// "empty".
		if (trackBeans.size() == 0) {
			AnalyticsUtils.reportSearchRespond("XM", "empty");
		}
		return trackBeans;
	}

	protected List<TrackBean> searchInBackground(String... params) {
		// Only the first parameter is used; executing with no parameters throws
		// ArrayIndexOutOfBoundsException, which is not caught.
		return fetchSongs(params[0]);
	}

	protected void deliverResult(List<TrackBean> beans) {
		if (this.listener != null) {
			this.listener.onResults(beans);
		}

	}

	void setListener(XMTask.IOnSearchResultListener listener) {
		this.listener = listener;
	}

	public interface IOnSearchResultListener {
		void onResults(List<TrackBean> tracks);
	}
}
