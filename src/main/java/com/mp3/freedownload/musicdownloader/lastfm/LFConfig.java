package com.mp3.freedownload.musicdownloader.lastfm;

/**
 * Host and key used for every track search request.
 */
public class LFConfig {
	public static final String baseUrl = "http://ws.audioscrobbler.com";

	public static final String apiKey = "YOUR_LASTFM_API_KEY";

}
