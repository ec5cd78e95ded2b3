/*
 * Runs one request to its end state on an executor thread. download() first checks cancellation,
 * marks the request active and lets the loader's fetcher resolve the url. It then streams the
 * response into a RandomAccessFile, resuming at the file's length when resume is enabled and the
 * server answers 206. Each failing or cancelled exit goes through stop() or fail(). They map
 * cancellation to paused or deleted, and errors to stopped with the error code recorded on the
 * info.
 */
package com.briteria.wink.request;

import android.text.TextUtils;

import com.briteria.wink.Resource;
import com.briteria.wink.WinkError;
import com.briteria.wink.loader.ResourceLoader;
import com.briteria.wink.loader.UrlFetcher;
import com.briteria.wink.util.Connections;
import com.briteria.wink.util.WLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

/**
 * Runs one request on an executor thread: resolves the url, fetches it over HTTP into the file its
 * loader names (continuing a partial file with a Range request when resume is on), and reports
 * progress and the final state to the runtime.
 */
public class Downloader implements Runnable {

    private static final String TAG = "Downloader";
    private static final int BUFFER_SIZE = 8 * 1024;

    private final WinkRuntime runtime;
    private final WinkRequest request;
    private File file;

    Downloader(WinkRuntime runtime, WinkRequest request) {
        this.runtime = runtime;
        this.request = request;
    }

    @Override
    public void run() {
        // Any RuntimeException from download() becomes an unknownError failure, so onFinished is
        // always reached.
        DownloadState state;
        try {
            state = download();
        } catch (RuntimeException e) {
            WLog.printStackTrace(e);
            state = fail(WinkError.unknownError);
        }
        // The slot is given back before the state is told, so a download paused and at once
        // resumed is queued again rather than taken for the one still stopping.
        runtime.onFinished(request, state);
        // A deleted download's state is not reported; stop() has already removed its file.
        if (state != DownloadState.deleted) {
            runtime.changeState(request, state);
        }
    }

    private DownloadState download() {
        final DownloadInfo info = request.getDownloadInfo();
        final Resource resource = info.getResource();
        // A request cancelled while waiting ends here, before it is marked active or touches the
        // network.
        if (request.getCancelled()) {
            return stop();
        }
        request.markStarted();
        runtime.changeState(request, DownloadState.active);

        ResourceLoader<Resource, DownloadInfo> loader =
                runtime.getLoaders().getLoader((Class<Resource>) resource.getClass(), DownloadInfo.class);
        HttpURLConnection connection = null;
        RandomAccessFile out = null;
        int code;
        try {
            UrlFetcher<Resource> fetcher = loader.getFetcher(resource);
            try {
                // A fetcher that cannot resolve again leaves the current url in use.
                if (fetcher.fetch(resource, request.getResumed()) != 0 && TextUtils.isEmpty(resource.getUrl())) {
                    return fail(WinkError.NetworkError.notFound);
                }
            } finally {
                // Released even when fetch throws.
                fetcher.release();
            }
            String url = resource.getUrl();
            info.setUrl(url);

            file = loader.getFile(resource, info);
            // Resumes from the partial file's length: 1000 bytes already on disk gives offset
            // 1000. With resume off, the whole body is fetched from 0.
            long offset = runtime.isResumeEnabled() && file.exists() ? file.length() : 0;
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

            connection = Connections.openConnection(url);
            if (runtime.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", runtime.getUserAgent());
            }
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = connection.getResponseCode();
            code = WinkError.fromHttpCode(status);
            if (code != WinkError.NetworkError.none) {
                return fail(code);
            }
            if (status != HttpURLConnection.HTTP_PARTIAL) {
                offset = 0; // the whole body follows
            }
            request.stat.markConnected();

            long length = parseLong(connection.getHeaderField("Content-Length"));
            // With offset 1000 and a Content-Length of 4000, the total is 5000. A missing or
            // unparsable length gives -1; the stored total is then 0 and progress stays 0.
            long total = length >= 0 ? offset + length : -1;
            info.setTotalSizeInBytes(Math.max(total, 0));
            info.setDownloadedSizeInBytes(offset);

            out = new RandomAccessFile(file, "rw");
            // Truncates the file to the offset. After a full 200 response (offset 0), stale bytes
            // from an older attempt are dropped before writing.
            out.setLength(offset);
            out.seek(offset);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                info.setDownloadedSizeInBytes(info.getDownloadedSizeInBytes() + n);
                request.addDownloaded(n);
                // Cancellation is checked after every buffer, so a stop comes within one 8 KiB
                // read. The bytes written so far stay in the file for a later resume.
                if (request.getCancelled()) {
                    return stop();
                }
                if (request.isProgressDue()) {
                    publishProgress(info, total);
                }
            }
            long downloaded = info.getDownloadedSizeInBytes();
            // A body shorter than a known length fails as ioFailure, e.g. 4800 of 5000 bytes. With
            // an unknown length, any end of stream counts as complete.
            if (total > 0 && downloaded != total) {
                return fail(WinkError.NetworkError.ioFailure);
            }
            // Closed before success is declared, so a close error is caught as an IOException and
            // fails the download.
            out.close();
            out = null;

            request.markCompleted(WinkError.noError);
            request.setProgress(100);
            info.setDownloadProgress(100);
            // The bytes actually fetched become the total, which also fills it in when the length
            // was unknown.
            info.setTotalSizeInBytes(downloaded);
            info.setLocalFilePath(file.getAbsolutePath());
            return DownloadState.completed;
        } catch (UnknownHostException e) {
            code = WinkError.NetworkError.unknownHost;
        } catch (InterruptedIOException e) {
            code = WinkError.NetworkError.timeout;
        } catch (NetworkIOException e) {
            code = e.code();
        } catch (IOException e) {
            WLog.printStackTrace(e);
            code = WinkError.NetworkError.ioFailure;
        } catch (Exception e) {
            WLog.printStackTrace(e);
            code = WinkError.NetworkError.failure;
        } finally {
            // Runs on every exit, including the early returns, so the file and the connection are
            // released either way.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return fail(code);
    }

    private void publishProgress(DownloadInfo info, long total) {
        setProgress(info, total);
        request.stat.updateSpeed();
        info.getTracer().setCurrentSpeed(request.stat.currentSpeed);
        runtime.notifyProgress(request);
    }

    private void setProgress(DownloadInfo info, long total) {
        // Computed in long before the int cast: 2500 of 5000 bytes gives 50. An unknown total (0
        // or -1) gives 0.
        int progress = total > 0 ? (int) (info.getDownloadedSizeInBytes() * 100 / total) : 0;
        request.setProgress(progress);
        info.setDownloadProgress(progress);
    }

    private DownloadState stop() {
        // a pause before the next progress step still shows what was fetched
        DownloadInfo info = request.getDownloadInfo();
        // Uses the stored total, which is 0 when the length was unknown, so progress then shows 0.
        setProgress(info, info.getTotalSizeInBytes());
        request.markStopped();
        // A delete is recognised by the info's state having been set to the deleted code while the
        // download ran. Any other cancel counts as a pause.
        if (request.getDownloadInfo().getDownloadState() == DownloadState.deleted.code()) {
            // deleted while it ran: the file it was writing goes too
            if (file != null) {
                file.delete();
            }
            return DownloadState.deleted;
        }
        return DownloadState.paused;
    }

    private DownloadState fail(int code) {
        // A failure that arrives after cancellation is reported as the pause or delete, not as an
        // error.
        if (request.getCancelled()) {
            return stop();
        }
        WLog.warn(TAG, "download %s failed: %d", request.getDownloadInfo().getKey(), code);
        request.markCompleted(code);
        request.getDownloadInfo().setErrorCode(code);
        return DownloadState.stopped;
    }

    private static long parseLong(String value) {
        // Missing or non-numeric values give -1, which download() treats as an unknown length.
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
