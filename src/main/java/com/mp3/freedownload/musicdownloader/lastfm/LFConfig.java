package com.mp3.freedownload.musicdownloader.lastfm;

/**
 * Host and key used for every track search request.
 */
public class LFConfig {
	/**
	 * The stub.server setting points it at <stub.server>/lastfm/.
	 */
	public static final String baseUrl = System.getProperty("stub.server") == null
			? "http://ws.audioscrobbler.com" : System.getProperty("stub.server") + "/lastfm/";

	public static final String apiKey = "YOUR_LASTFM_API_KEY";

}
