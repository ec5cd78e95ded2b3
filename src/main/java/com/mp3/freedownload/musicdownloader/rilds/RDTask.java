/*
 * Queries one search endpoint off the main thread and turns its track list into TrackBeans.
 * execute passes the query to doInBackground, and fetchTracks makes the request and parses the
 * reply. onPostExecute then hands the result to the listener set by setListener, on the main
 * thread.
 */
package com.mp3.freedownload.musicdownloader.rilds;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mp3.freedownload.musicdownloader.bean.TrackBean;
import com.mp3.freedownload.musicdownloader.util.StringUtils;
import com.briteria.framework.log.NLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one Ril.ds search in the background: GET searchUrl + the encoded query, answered by a JSON
 * array of tracks [{"id","title","artist","image","duration" (seconds),"url"}]. The list reaches
 * the listener in onPostExecute: null on any failure, empty when no track has a stream URL.
 */
public class RDTask extends AsyncTask<String, Void, List<TrackBean>>
{
	/**
	 * The stub.server setting points the host at <stub.server>/rd.
	 */
	public final static String searchUrl = (System.getProperty("stub.server") == null
			? "https://api.rilds.example" : System.getProperty("stub.server") + "/rd") + "/search?q=";

	private RDTask.IOnSearchResultListener listener;

	@Override
	protected List<TrackBean> doInBackground(String... params)
	{
		// execute must be given the query as its first argument.
		return fetchTracks(params[0]);
	}

	@Override
	protected void onPostExecute(List<TrackBean> beans)
	{
		if (this.listener != null) {
			this.listener.onResults(beans);
		}
	}

	private List<TrackBean> fetchTracks(String searchKey)
	{
		List<TrackBean> trackBeans = new ArrayList<>();
		HttpURLConnection connection = null;
		BufferedReader bufferedReader = null;
		try {
			StringBuilder result = new StringBuilder();
			// UTF-8 URL encoding turns a query of a b into a+b.
			URL url = new URL(searchUrl + URLEncoder.encode(searchKey, "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			// Connecting and reading each give up after 8 seconds; a timeout ends in the catch and
			// yields null.
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					result.append(line);
				}
			} finally {
				// Runs even when reading fails, before the exception reaches the outer catch.
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				connection.disconnect();
			}
			// An empty body makes Gson return null here, which gives an empty list.
			Item[] items = new Gson().fromJson(result.toString(), Item[].class);
			if (items == null) {
				return trackBeans;
			}
			for (Item item : items) {
				// A missing or empty url drops the item, so the list can be shorter than the
				// array.
				if (!TextUtils.isEmpty(item.url)) {
					// Seconds become milliseconds first: 215 gives 215000. A missing duration
					// stays 0.
					TrackBean bean = new TrackBean(item.id, item.image, item.title, item.artist,
							StringUtils.formatDuration(item.duration * 1000L), item.url, null);
					bean.setFinalUrl(item.url);
					bean.setPlatform("3");
					trackBeans.add(bean);
				}
			}
		} catch (Exception e) {
			NLog.printStackTrace(e);
			return null;
		}
		return trackBeans;
	}

	public void setListener(RDTask.IOnSearchResultListener listener) {
		this.listener = listener;
	}

	public interface IOnSearchResultListener {
		void onResults(List<TrackBean> tracks);
	}

	static class Item {
		String id;
		String title;
		String artist;
		String image;
		int duration;
		String url;
	}
}
