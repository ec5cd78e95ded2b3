/*
 * Shows the update dialog for a found version on the activity currently on top. Callers may call
 * confirm from any thread, because it posts the VersionInfo to a handler on the main looper, and
 * that handler's handleMessage runs showUpdateDialog there. The last dialog shown is kept in
 * updateDialog so that a new one can replace it.
 */
package com.mp3.freedownload.musicdownloader.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mp3.freedownload.musicdownloader.util.ActivityStackHelper;
import com.mp3.freedownload.musicdownloader.util.DialogUtil;

public class DialogUpdateConfirmer implements UpdateConfirmer {

    private static final int MSG_SHOW_UPDATE = 1;
    private Handler uiHandler = new UIHandler(Looper.getMainLooper());
    private AlertDialog updateDialog;

    @Override
    public void confirm(VersionInfo version) {
        Message msg = uiHandler.obtainMessage(MSG_SHOW_UPDATE, version);
        uiHandler.sendMessage(msg);
    }

    private void showUpdateDialog(VersionInfo version) {
        Activity activity = ActivityStackHelper.getTopActivity();
        // Nothing is shown when no activity is on top or that activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (version == null) {
            return;
        }
        // Dismissing a dialog that is still showing keeps at most one update dialog on screen.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        updateDialog = DialogUtil.showUpdateDialog(activity, version);
    }

    private class UIHandler extends Handler {

        private UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_UPDATE:
                    showUpdateDialog((VersionInfo) msg.obj);
                    break;
            }
        }
    }
}
