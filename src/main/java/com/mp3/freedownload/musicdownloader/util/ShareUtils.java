/*
 * Opens the share UI for the app itself by passing a ShareInfo with shareType set to ShareType.app
 * to ShareUI.show, together with the activity and the anchor view.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.app.Activity;
import android.view.View;

import com.mp3.freedownload.musicdownloader.share.ShareInfo;
import com.mp3.freedownload.musicdownloader.share.ShareType;
import com.mp3.freedownload.musicdownloader.share.ShareUI;

public class ShareUtils {
    public static void shareApp(final Activity activity, final View view) {
        // Returns without showing anything when the activity is finishing or destroyed.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.shareType = ShareType.app;
        ShareUI.show(activity, view, shareInfo);
    }
}
