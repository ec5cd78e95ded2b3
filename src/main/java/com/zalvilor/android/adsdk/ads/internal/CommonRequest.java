/*
 * Thin subclass of Volley's StringRequest: the shorter constructor leaves the method at
 * StringRequest's default GET, the other passes an explicit Request.Method value through.
 */
package com.zalvilor.android.adsdk.ads.internal;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * The SDK's text request; callers override getParams / getHeaders as they need.
 */
public class CommonRequest extends StringRequest {

    public CommonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public CommonRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
