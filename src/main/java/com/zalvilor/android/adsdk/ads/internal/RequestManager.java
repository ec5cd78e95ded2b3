/*
 * Appends each non-null parameter to the url as an encoded query pair and hands the result to
 * OpenAPIClient as a tagged GET; the singleton holds no state.
 */
package com.zalvilor.android.adsdk.ads.internal;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;

import java.util.Map;

/**
 * Fetches ad content (HTML, native and house ads) with a GET whose parameters ride in the query.
 */
public class RequestManager {
    private static RequestManager sInstance;

    public static synchronized RequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public void getAdContent(Context context, String tag, String url, Map<String, String> params,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringBuilder full = new StringBuilder(url == null ? "" : url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                char last = full.length() == 0 ? '?' : full.charAt(full.length() - 1);
                if (full.indexOf("?") < 0) {
                    full.append('?');
                } else if (last != '?' && last != '&') {
                    full.append('&');
                }
                full.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
            }
        }
        OpenAPIClient.getInstance(context).getRequestFunc(tag, full.toString(), listener, errorListener);
    }
}
