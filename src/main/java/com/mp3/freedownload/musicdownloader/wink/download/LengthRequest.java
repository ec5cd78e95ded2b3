/*
 * Runs as an AsyncTask that learns a media resource's total byte size by sending a one-byte ranged
 * GET with okhttp and reading the total after the slash in the Content-Range response header.
 * doInBackground settles which resource to use (the constructor's or the execute argument), checks
 * that the URL is http or https, then calls fetchTotalLength. fetchTotalLength builds the request
 * with buildRequest and keeps the live Call in a field, so cancelRequest can abort it. The task
 * returns an int code: 0 means the size was stored in resource.sizeInBytes, and any other value is
 * a failure. onPostExecute hands the code to the weakly held observer on the UI thread.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.mp3.freedownload.musicdownloader.wink.Video;
import com.mp3.freedownload.musicdownloader.wink.net.Networks;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.briteria.framework.log.NLog;
import com.briteria.wink.WinkError;
import com.briteria.wink.request.NetworkIOException;
import com.briteria.wink.util.WLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import com.mp3.freedownload.musicdownloader.util.Utils;

/**
 * Fetch the length of the media resource .
 *
 */
public class LengthRequest extends AsyncTask<MediaResource, Object, Integer> {
    private static final String TAG = "LengthRequest";


    public interface LengthObserver {
        void onLengthFetched(LengthRequest request, MediaResource requestedRes);
        void onLengthError(LengthRequest request, int result, MediaResource requestedRes);
    }

    /**
     * Held weakly, so a pending request does not keep its observer reachable; if the observer has
     * been collected, deliverResult drops the result silently.
     */
    private final WeakReference<LengthObserver> observerRef;
    private MediaResource resource;
    /**
     * The call in flight, set just before the blocking execute and cleared after it returns, so
     * cancelRequest on another thread can abort it.
     */
    private Call call;



    public LengthRequest(LengthObserver observer) {
        this(observer, null);
    }

    public LengthRequest(LengthObserver observer, MediaResource resource) {
        this.observerRef = new WeakReference<>(observer);
        this.resource = resource;
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }

    /**
     * A result of exactly 0 goes to onLengthFetched; every other code, including library codes
     * from NetworkIOException, goes to onLengthError with the code unchanged.
     */
    protected void deliverResult(Integer result) {
        super.onPostExecute(result);
        LengthObserver observer = observerRef.get();
        if (observer == null) {
            return;
        }

        if (result == 0) {
            observer.onLengthFetched(this, resource);
        } else {
            observer.onLengthError(this, result, resource);
        }
    }

    /**
     * cancel the receiving task.
     */
    public void cancelRequest() {
        if (isCancelled()) { // it already canceled
            return;
        }

        // Cancelling the task alone does not stop a blocked okhttp execute, so the stored Call is
        // cancelled too; execute then fails with an IOException whose message is "Canceled", which
        // doInBackground maps to -5.
        cancel(true);

        Call call = this.call;
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * fetch the length
     *
     * @param params the media resource
     * @return error code, 0 is successful othwise is failed
     */
    @Override
    protected Integer doInBackground(MediaResource... params) {
        // At least one argument must be passed to execute. If only one side is null, the non-null
        // resource fills the other. If both are null, an IllegalStateException is thrown. If they
        // differ, the execute argument replaces the constructor's resource; for example, new
        // LengthRequest(o, r).execute(s) measures s.
        if (this.resource == null && params[0] != null) {
            this.resource = params[0];
        } else if (this.resource != null && params[0] == null) {
            params[0] = this.resource;
        } else if (this.resource == params[0] && this.resource == null) {
            throw new IllegalStateException("no params for it!");
        } else if (this.resource != params[0]) {
            this.resource = params[0];
        }

        MediaResource resource = params[0];

        // An empty or null URL throws instead of returning a code, so callers must filter such
        // resources beforehand.
        if (TextUtils.isEmpty(resource.getUrl())) {
            throw new IllegalStateException("cannot get length for media resource for none url");
        }

        // check the scheme schemes
        try {
            URL url = new URL(resource.getUrl());
            // Schemes other than http and https, such as file or content, return -10 without any
            // network access.
            if (!("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))) {
                return -10;
            }
        } catch (MalformedURLException e) {
            NLog.printStackTrace(e);
            return -1;
        }

        if (isCancelled()) {
            return -5;
        }

        try {
            long totalLength = fetchTotalLength(resource.getUrl());
            WLog.debug(TAG, "fetch the total length: %d", totalLength);

            // A total of 0 or less, including the -1 that fetchTotalLength returns when the header
            // is missing or cannot be parsed, is reported as -3.
            if (totalLength > 0) {
                resource.sizeInBytes = totalLength;
                return 0;
            } else {
                return -3;
            }

        } catch (SocketTimeoutException e) {
            WLog.printStackTrace(e);
            return -7;
        } catch (InterruptedIOException e) {
            WLog.printStackTrace(e);
        }catch (NetworkIOException e) {
            WLog.printStackTrace(e);
            return e.code();
        } catch (IOException e) {
            WLog.printStackTrace(e);

            // ignore the cancelled io exception
            if ("Canceled".equals(e.getMessage())) {
                return -5;
            }

            return  -4;
        }

        return -5;
    }

    /**
     * Asking for only byte 1 ("bytes=1-1") makes a range-capable server answer with a tiny body
     * plus a Content-Range header that carries the full size. The request reads the resource
     * field, so doInBackground must have resolved it first, and its owner Video must be non-null.
     */
    private Request buildRequest(String url) {
        Request.Builder builder = new Request.Builder()
            .header("Range", "bytes=" + 1 + "-" + 1) // Add the range requesting
            .url(url);

        final String userAgent = Networks.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }

        Video video = resource.getOwner();
        builder.header("Origin", video.getSource().getDomainAuthority());
        if (!TextUtils.isEmpty(video.resInfoUrl)) {
            builder.header("Referer", video.resInfoUrl);
        }

        builder.header("Cache-Control", "no-cache");
        builder.header("Pragma", "no-cache");

        builder.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

        // add the cookie to the header of request
        try {
            // Cookies come from the WebView CookieManager, so the request carries the same session
            // as pages loaded in the WebView. Any failure here is only logged, and the request
            // goes on without a cookie.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                WLog.debug(TAG, "cookie attached");
                builder.addHeader("cookie", cookie);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        WLog.debug(TAG, "create okhttp length request for url %s", url);

        return builder.build();
    }

    private int toWinkErrorCode(int errorCode) {
        return WinkError.fromHttpCode(errorCode);
    }


    // fetch total length. if throw a exception it means request was failure.
    private long fetchTotalLength(String url) throws IOException {
        Request request = buildRequest(url);
        final Call call = Networks.getClient().newCall(request);
        // A cancel that arrives before the Call is stored cannot reach it through cancelRequest,
        // so this check turns it into NetworkIOException code -5 before executing.
        if (isCancelled()) {
            throw new NetworkIOException("Canceled", -5);
        }

        this.call = call;
        Response response = call.execute();
        this.call = null;
        WLog.debug(TAG, "fetchTotalLength result: %d", response.code());

        // The finally block closes the response body on every exit, including the throw for a
        // non-successful status.
        try {
            if (!response.isSuccessful()) {
                throw new NetworkIOException("fetchTotalLength failed!", toWinkErrorCode(response.code()));
            }

            // "Content-Range: bytes 500-999/1000"
            String contentRange = response.header("Content-Range", null);
            if (TextUtils.isEmpty(contentRange)) {
                WLog.warn(TAG, "not support ranges");
                return -1;
            }
            NLog.info(TAG, "Content-Range: %s", contentRange);

            // For example, "bytes 1-1/1000" gives pos at the slash, and "1000" parses to 1000; a
            // total given as "*" throws NumberFormatException and yields -1.
            int pos = contentRange.lastIndexOf('/');
            if (pos < 0) {
                return -1;
            }
            try {
                return Long.parseLong(contentRange.substring(pos + 1));
            } catch (NumberFormatException e) {
                return -1;
            }
        } finally {
            Utils.closeQuietly(response.body());
        }
    }

}
