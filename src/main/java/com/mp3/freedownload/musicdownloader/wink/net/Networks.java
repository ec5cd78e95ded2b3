package com.mp3.freedownload.musicdownloader.wink.net;

import com.squareup.okhttp.OkHttpClient;
import com.briteria.wink.util.Connections;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * networks helper class
 *
 */

public class Networks {

    /**
     * Returns okhttp client
     */
    public static OkHttpClient getClient() {
        return Connections.getClient();
    }

    /**
     * Use the api of {@link Connections#openConnection(String)} directly.
     */
    public static HttpURLConnection openConnection(String url) throws MalformedURLException {
        return Connections.openConnection(url);
    }


    /**
     * Null until setUserAgent is called; while null, LengthRequest sends no User-Agent header.
     */
    private static String userAgent;

    /**
     * Returns the user agent
     */
    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * set the user agent for request
     */
    public static void setUserAgent(String userAgent) {
        Networks.userAgent = userAgent;
    }

}
