/*
 * Supplies HTTP access for downloads. It offers a lazily built shared OkHttp client that follows
 * redirects, and fresh HttpURLConnections; both use a 15 s connect timeout and a 30 s read
 * timeout.
 */
package com.briteria.wink.util;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * The download engine's HTTP clients: one shared OkHttp client, or a plain HttpURLConnection.
 */
public final class Connections {

    private static final int CONNECT_TIMEOUT_SECONDS = 15;
    private static final int READ_TIMEOUT_SECONDS = 30;
    private static volatile OkHttpClient client;

    private Connections() {
    }

    public static OkHttpClient getClient() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // client is fully configured before it is published.
        if (client == null) {
            synchronized (Connections.class) {
                if (client == null) {
                    OkHttpClient c = new OkHttpClient();
                    c.setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    c.setReadTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    c.setFollowRedirects(true);
                    client = c;
                }
            }
        }
        return client;
    }

    /**
     * An unconnected HttpURLConnection for an http(s) url; a url of another scheme, or one that
     * cannot be opened, is reported as malformed.
     */
    public static HttpURLConnection openConnection(String url) throws MalformedURLException {
        URL u = new URL(url);
        try {
            java.net.URLConnection connection = u.openConnection();
            // URL.openConnection yields an HttpURLConnection only for http and https, so other
            // schemes are refused here.
            if (!(connection instanceof HttpURLConnection)) {
                throw new MalformedURLException("not an http url: " + url);
            }
            HttpURLConnection http = (HttpURLConnection) connection;
            // The timeouts are in milliseconds: 15 s becomes 15000 and 30 s becomes 30000.
            http.setConnectTimeout(CONNECT_TIMEOUT_SECONDS * 1000);
            http.setReadTimeout(READ_TIMEOUT_SECONDS * 1000);
            return http;
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            MalformedURLException ex = new MalformedURLException("cannot open " + url);
            ex.initCause(e);
            throw ex;
        }
    }
}
