/*
 * A process-wide singleton routes each ReportEvent: a ReportBase goes to the app's data listener
 * first, events that are not necessary stop there, instant ones are posted at once through
 * OpenAPIClient with their own params, and the rest go to RepoHandler to be stored. Responses and
 * errors of these requests are only logged.
 */
package com.zalvilor.android.adsdk.ads.event;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.internal.OpenAPIClient;
import com.zalvilor.android.adsdk.ads.internal.report.RepoHandler;
import com.zalvilor.android.adsdk.ads.internal.report.ReportBase;
import com.zalvilor.android.adsdk.ads.internal.report.ReportEvent;
import com.zalvilor.android.adsdk.ads.util.L;

/**
 * Where every report event goes: the registered data listener sees each one; events the config
 * asks for are sent, instant ones at once, the others stored for the next batch upload.
 */
public class EventTrace {
    private static final String TAG = "adSdk_event_tag";
    private static EventTrace sInstance;
    private Context mContext;

    private final Response.Listener<String> mListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            L.i("repoAdEvent response: " + response);
        }
    };
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            L.e("repoAdEvent error: " + error);
        }
    };

    public static EventTrace getInstance(Context context) {
        return getInstance(context, false);
    }

    /**
     * Each call with a non-null context replaces the stored application context; a null context
     * leaves it as it was.
     */
    public static synchronized EventTrace getInstance(Context context, boolean unused) {
        if (sInstance == null) {
            sInstance = new EventTrace();
        }
        if (context != null) {
            sInstance.mContext = context.getApplicationContext();
        }
        return sInstance;
    }

    public void repoEvent(ReportEvent event) {
        // Until some getInstance call has passed a context, mContext is null and every event is
        // dropped, even for the data listener.
        if (event == null || mContext == null) {
            return;
        }
        HkMobileAds.DataListener dataListener = HkMobileAds.getmDataListener();
        // The data listener is told before the isNecessaryReport filter, so it also sees events
        // that are never sent.
        if (dataListener != null && event instanceof ReportBase) {
            dataListener.onCallback((ReportBase) event);
        }
        if (!event.isNecessaryReport()) {
            return;
        }
        if (event.isInstant()) {
            OpenAPIClient.getInstance(mContext).requestRepoPost(mListener, mErrorListener, event.getParams(mContext));
        } else {
            RepoHandler.getInstance(mContext).saveRepoEvent(event);
        }
    }

    /** Calls a third party's tracking address. */
    public void repoThirdServer(String url) {
        // A null or empty url is skipped; otherwise a GET tagged adSdk_event_tag is sent and its
        // outcome only logged.
        if (TextUtils.isEmpty(url) || mContext == null) {
            return;
        }
        OpenAPIClient.getInstance(mContext).getRequestFunc(TAG, url, mListener, mErrorListener);
    }
}
