/*
 * Submits MediaResource downloads to Wink and turns Wink's integer submit result into user
 * feedback. startDownload moves itself onto the UI thread if needed, checks the network, and shows
 * a toast for each result code it knows. resumeDownload checks the network, submits quietly, maps
 * 4096 and 4097 to 0, and hands the result to a WinkResumeCallback. Every toast uses the
 * application context from GlobalContext rather than the caller's context.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.util.ContextUtils;
import com.mp3.freedownload.musicdownloader.wink.MediaResource;
import com.briteria.framework.network.NetworkHelper;
import com.briteria.framework.util.TemplateRunnable;
import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadInfo;

public class DownloadHelper {
    public static void startDownload(final Activity activity, final MediaResource resource) {
        // Off the main thread the call is re-posted to the Activity's UI thread, where the
        // repeated call takes the else branch.
        if (!ContextUtils.isMainThread()) { // Main Thread
            activity.runOnUiThread(new TemplateRunnable<Activity>(activity) {
                @Override
                protected void process(Activity uiActivity) {
                    startDownload(uiActivity, resource);
                }
            });
        } else {
            NetworkHelper networkHelper = NetworkHelper.getInstance();
            boolean isConnected = networkHelper.isNetworkAvailable();
            // No submission is made while offline; only a network-error toast is shown.
            if (!isConnected) {
                Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            submitDownloadWithFeedback(activity, resource);
        }
    }

    /**
     * @return success
     */
    public static boolean resumeDownload(
            Context context, DownloadInfo info, WinkResumeCallback callback) {
        // The info's resource must be a MediaResource, otherwise this cast throws
        // ClassCastException.
        MediaResource resource = (MediaResource) info.getResource();

        NetworkHelper networkHelper = NetworkHelper.getInstance();
        boolean isConnected = networkHelper.isNetworkAvailable();
        if (isConnected) {
            // The callback receives the result even when it is nonzero, but this method returns
            // true only for 0.
            int result = submitDownloadQuietly(context, resource);
            if (callback != null) {
                callback.onResumeProgress(info, result);
            }
            return result == 0;
        } else {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private static int submitDownloadQuietly(Context context, MediaResource resource) {
        int result = Wink.getInstance().submit(resource);
        // 4097 and 4096 are folded into 0, so a resume counts as accepted and DownloadAdapter's
        // callback posts a status event; only 4099 and -6 produce a toast here.
        if (result == 4097
                || result == 4096) {
            result = 0;
        } else if (result == 4099) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.toast_fail_space, Toast.LENGTH_SHORT).show();
        } else if (result == -6) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private static int submitDownloadWithFeedback(final Context context, MediaResource resource) {
        int result = Wink.getInstance().submit(resource);
        // Codes not listed here produce no toast and are returned unchanged.
        if (result == 0) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.toast_download_success, Toast.LENGTH_SHORT).show();
        } else if (result == 4097) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.toast_download_again, Toast.LENGTH_SHORT).show();
        } else if (result == 4096) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.toast_download_already, Toast.LENGTH_SHORT).show();
        } else if (result == 4099) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.toast_fail_space, Toast.LENGTH_SHORT).show();
        } else if (result == -6) {
            Toast.makeText(GlobalContext.getInstance().getContext(), R.string.hint_network_error, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private static final String TAG = "DownloadHelper";
}
