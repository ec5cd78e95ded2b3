/*
 * Wraps one static Volley RequestQueue for the SDK's HTTP calls: form-parameter requests built on
 * CommonRequest, and gzip-compressed JSON report uploads to logUrl(). getInstance must run before
 * any send method, since only it creates the queue. Most methods hand results to the caller's
 * listeners, while requestSynRepoPost blocks on a RequestFuture instead. When a caller asks for
 * retry, the timeout and retry count come from shared preferences.
 */
package com.zalvilor.android.adsdk.ads.internal;

import android.content.Context;

import com.zalvilor.android.adsdk.BuildConfig;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvilor.android.adsdk.ads.util.L;
import com.zalvilor.android.adsdk.ads.util.SharedPreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 功能：与OpenAPI相关
 */
public final class OpenAPIClient {

    /**
     * Never assigned by getInstance, so it stays null and each call builds a new client; all
     * clients share the static mQueue.
     */
    private static OpenAPIClient mOpenAPIClient;
    private static RequestQueue mQueue;
    /**
     * Holds only the most recently built request; every send method overwrites it.
     */
    private CommonRequest mCommonRequest;

    private OpenAPIClient(final Context context) {
    }

    /**
     * The queue is created once, from the context of the first call; later contexts are ignored
     * for it.
     */
    public static OpenAPIClient getInstance(Context context) {
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(context);
        if (mOpenAPIClient == null)
            return new OpenAPIClient(context);
        return mOpenAPIClient;
    }

    public static RequestQueue getRequestQueue() {
        return mQueue;
    }

    public void cancelRequestByTAG(String tag) {
        if (mQueue != null) {
            mQueue.cancelAll(tag);
        }
    }

    /**
     * Tags the request so cancelRequestByTAG can cancel it together with all others sharing the
     * tag.
     */
    public void getRequestFunc(String TAG, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorLis) {
        mCommonRequest = new CommonRequest(url, listener, errorLis) {
        };
        mCommonRequest.setTag(TAG);
        mQueue.add(mCommonRequest);
    }

    /**
     * The caller's headers map is returned as-is as the request headers.
     */
    public void getRequestFunc(String TAG, String url, final Map<String, String> headers, Response.Listener<String> listener,
                               Response.ErrorListener errorLis) {
        mCommonRequest = new CommonRequest(url, listener, errorLis) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        mCommonRequest.setTag(TAG);
        mQueue.add(mCommonRequest);
    }

    public void postRequestFunc(String TAG, String url, Response.Listener<String> listener,
                                Response.ErrorListener errorLis, Map mParam) {
        final Map mParamTemp = mParam;

        // Method 1 is Volley's POST; the params map is form-encoded into the body.
        mCommonRequest = new CommonRequest(1, url, listener, errorLis) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mParamTemp;
            }
        };

        mCommonRequest.setTag(TAG);
        mQueue.add(mCommonRequest);
    }

    public void requestFunc(Context context, int methd, String TAG, String url,
                            Response.Listener<String> listener, Response.ErrorListener errorLis, final Map mParam,
                            boolean isRetry) {
        final Map mParamTemp = mParam;

        mCommonRequest = new CommonRequest(methd, url, listener, errorLis) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return mParamTemp;
            }
        };

       // A policy is applied only when a positive timeoutTime is stored, so the 10000 default
       // below never takes effect. Backoff 1f doubles the timeout on each retry: timeoutTime 5000
       // and timeoutCount 2 give attempts of 5000, 10000 and 20000 ms.
       if(isRetry) {
           int timeOut = SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutTime", 0);

           if (timeOut > 0) {
               DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                       SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutTime", 10000),
                       SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutCount", 0), 1f);
               mCommonRequest.setRetryPolicy(retryPolicy);
               mCommonRequest.setShouldCache(false);
           }
       }

        mCommonRequest.setTag(TAG);
        try{
            // getBody is Volley's form encoding of getParams; a null body makes new String throw,
            // and that is logged as a bad body. The log is split at 500 characters, so a
            // 1200-character body logs as 500 then 700.
            String data = new String(mCommonRequest.getBody());
            L.i(true,"request body is : %1$s",new Object[]{data.substring(0,Math.min(500, data.length()))});
            L.i(true,"request body is : %1$s",new Object[]{data.substring(Math.min(500, data.length()))});
        } catch (Exception e) {
            L.e(e, "bad body parameter", new Object[0]);
        }
        mQueue.add(mCommonRequest);

    }

    /**
     * Same as the retry-aware requestFunc above, plus caller-supplied headers; the body is logged
     * whole.
     */
    public void requestFunc(Context context, int methd, String TAG, String url,
                            Response.Listener<String> listener, Response.ErrorListener errorLis, final Map mParam,
                             final Map<String, String> headers, boolean isRetry) {
        final Map mParamTemp = mParam;

        mCommonRequest = new CommonRequest(methd, url, listener, errorLis) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return mParamTemp;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };

        if(isRetry) {
            int timeOut = SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutTime", 0);

            if (timeOut > 0) {
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                        SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutTime", 10000),
                        SharedPreferenceUtils.getValueOfSharedPreferences(context, "timeoutCount", 0), 1f);
                mCommonRequest.setRetryPolicy(retryPolicy);
                mCommonRequest.setShouldCache(false);
            }
        }

        mCommonRequest.setTag(TAG);
        try{
            String data = new String(mCommonRequest.getBody());
            L.i(true,"request body is : %1$s",new Object[]{data});
        } catch (Exception e) {
            L.e(e, "bad body parameter", new Object[0]);
        }
        mQueue.add(mCommonRequest);

    }

    /**
     * The report host; the system property stub.server (a stand-in server) replaces it when set.
     */
    static String logUrl() {
        String stub = System.getProperty("stub.server");
        return (stub == null ? "https://log.adconfig.example" : stub + "/ads") + "/api/log";
    }

    /** The gzip bytes of the text the report requests send. */
    private static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(text.getBytes("UTF-8"));
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            L.e(e);
            return null;
        }
    }

    /**
     * Asynchronous log upload, a POST whose body is gzip. getGzipOutput supplies the JSON text, and the headers
     * declare gzip-encoded JSON on a connection that closes after the reply.
     */
    public void requestRepoPost(Response.Listener<String> listener, Response.ErrorListener errorLis, final JSONObject jsonObject){
        // getBody runs when Volley sends the request, so the JSON text is taken from jsonObject at
        // send time, not when this method is called.
        StringRequest request = new StringRequest(Request.Method.POST, logUrl(),
                 listener, errorLis) {
                    @Override
                    public byte[] getBody() {
                        return gzip(getGzipOutput());
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }

                    public String getGzipOutput() {
                      String intput;
                        intput = jsonObject.toString();
                        if(BuildConfig.DEBUG)
                            L.i(true,"repoAdEvent requestRepoPost body:"+intput, new Object[0]);
                        return intput;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> infoMap = new HashMap<>();
                        infoMap.put("Connection","close");
                        infoMap.put("Content-Type","application/json");
                        infoMap.put("Content-Encoding","gzip");
                        return infoMap;
                    }
                };
                mQueue.add(request);
    }

    /**
     * Blocks the calling thread up to 300 seconds. Volley delivers results on the main thread by
     * default, so calling this from the main thread waits out the full timeout.
     */
    public boolean requestSynRepoPost(final JSONObject jsonObject){
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, logUrl(),
                future,future) {
            @Override
            public byte[] getBody() {
                return gzip(getGzipOutput());
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            public String getGzipOutput() {
                String intput;
                intput = jsonObject.toString();
                if(BuildConfig.DEBUG)
                    L.i(true,"repoAdEvent requestSynRepoPost body:"+intput, new Object[0]);
                return intput;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("Connection","close");
                infoMap.put("Content-Type","application/json");
                infoMap.put("Content-Encoding","gzip");
                return infoMap;
            }
        };
        mQueue.add(request);
        try {
            // Any successful response returns true; the body is only logged, never checked.
            String response  = future.get(300, TimeUnit.SECONDS);
            if(BuildConfig.DEBUG)
                L.i(true,"repoAdEvent requestSynRepoPost response:"+response, new Object[0]);
            return true;
        } catch (InterruptedException e) {
            if(BuildConfig.DEBUG)
                L.e(true,"repoAdEvent requestSynRepoPost error:"+"InterruptedException", new Object[0]);
            return false;
        } catch (ExecutionException e) {
            if(BuildConfig.DEBUG)
                L.e(true,"repoAdEvent requestSynRepoPost error:"+"ExecutionException --VolleyError"+ 6, new Object[0]);
            return false;
        } catch (TimeoutException e) {
            if(BuildConfig.DEBUG)
                L.e(true,"repoAdEvent requestSynRepoPost error:"+"TimeoutException", new Object[0]);
                return false;
        }
    }

}
