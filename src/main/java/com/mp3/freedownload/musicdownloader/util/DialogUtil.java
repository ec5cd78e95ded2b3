/*
 * Builds three custom dialogs on top of AlertDialog: a star rating prompt, an app update prompt
 * and a bottom-docked delete confirmation. Each one inflates its own layout, wires the buttons,
 * calls show(), and only then sizes the window, sets the dim amount, installs the inflated view as
 * the window content and clears the background. autoShowRatingDialog decides when the rating
 * prompt appears on its own. It checks shared preference keys that showRatingDialog also writes:
 * the opt-out flag, a download click counter, a first-show flag and the time of the last automatic
 * show.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.analytics.AnalyticsUtils;
import com.mp3.freedownload.musicdownloader.app.GlobalContext;
import com.mp3.freedownload.musicdownloader.update.VersionInfo;
import com.mp3.freedownload.musicdownloader.widget.ratingbar.FiveStarRatingBar;
import com.briteria.framework.util.DeviceManager;
import com.briteria.framework.util.PrefsUtils;

public class DialogUtil {

    /**
     * Returns null when the activity is finishing or destroyed, so callers must handle null. The
     * left button only dismisses and leaves preferences untouched. The right button routes by
     * rating and then sets rating_dialog_need_show to false, which permanently stops
     * autoShowRatingDialog whatever rating was chosen.
     */
    public static AlertDialog showRatingDialog(final Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }

        final AlertDialog ratingDialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rating_layout, null, false);
        final FiveStarRatingBar ratingBar = dialogView.findViewById(R.id.rating_bar);

        dialogView.findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
                // A rating of 4 or 5 opens the rating page, and a rating of 3 shows the hint toast
                // instead.
                if (ratingBar.getRating() >= 4) {
                    CommonUtils.openRatingPage(activity);
                } else {
                    Toast.makeText(GlobalContext.getInstance().getContext(), R.string.rating_hint, Toast.LENGTH_SHORT).show();
                }

                PrefsUtils.putBoolean(GlobalContext.getInstance().getContext(), "rating_dialog_need_show", false);
            }
        });
        // The window is set up after show() because AlertDialog installs its own default content
        // when it is first shown, and setContentView here replaces it.
        ratingDialog.show();
        ratingDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = ratingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp != null) {
            DisplayMetrics d = activity.getResources().getDisplayMetrics();
            // Uses 86% of the screen width, truncated. For example, 1080 * 8.6 / 10 = 928.8 gives
            // 928 px.
            lp.width = (int) (d.widthPixels * 8.6 / 10);
        }
        dialogWindow.setAttributes(lp);
        dialogWindow.setDimAmount(0.2f);
        dialogWindow.setContentView(dialogView);
        // A ColorDrawable with no color is transparent, so only the inflated layout's own
        // background is visible.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        return ratingDialog;
    }

    /**
     * Shows the rating dialog only when all of these hold: the user has not rated, there are at
     * least 5 download clicks, and either it has never been auto-shown or the 48-hour gap has
     * passed. It also skips when lastDialog is on screen, and then writes nothing, so a later call
     * tries again. The return value of showRatingDialog is ignored, so the flag and timestamp are
     * written even when that call returned null.
     */
    public static void autoShowRatingDialog(Activity activity, AlertDialog lastDialog) {
        if (!PrefsUtils.getBoolean(GlobalContext.getInstance().getContext(), "rating_dialog_need_show", true)) {
            return;
        }

        // A stored count of 4 returns here, and a count of 5 continues.
        if (PrefsUtils.getInt(GlobalContext.getInstance().getContext(), "download_click_times", 0) < 5) {
            return;
        }

        // The first automatic show only needs the click threshold; no time check applies yet.
        if (!PrefsUtils.getBoolean(GlobalContext.getInstance().getContext(), "rating_dialog_auto_show", false)) {
            if (lastDialog == null || !lastDialog.isShowing()) {
                showRatingDialog(activity);
                PrefsUtils.putBoolean(GlobalContext.getInstance().getContext(), "rating_dialog_auto_show", true);
                PrefsUtils.putLong(GlobalContext.getInstance().getContext(), "rating_dialog_auto_show_last_time", System.currentTimeMillis());
            }
        // after the first automatic show, show again only once 48 hours have passed
        } else if (System.currentTimeMillis() - 172800000L > PrefsUtils.getLong(GlobalContext.getInstance().getContext(), "rating_dialog_auto_show_last_time", 0L)) {
            // If the timestamp key is missing it defaults to 0, so the elapsed check passes. Each
            // show rewrites the timestamp, which starts the next 48-hour wait from now.
            if (lastDialog == null || !lastDialog.isShowing()) {
                showRatingDialog(activity);
                PrefsUtils.putBoolean(GlobalContext.getInstance().getContext(), "rating_dialog_auto_show", true);
                PrefsUtils.putLong(GlobalContext.getInstance().getContext(), "rating_dialog_auto_show_last_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns null for a finishing or destroyed activity. An upgradeType of 0 makes the prompt
     * dismissible. Any other value removes the cancel button, ignores outside touches and swallows
     * the Back key, so the update button is the only way out. Both buttons log an event under
     * "common_id" with a different event_key.
     */
    public static AlertDialog showUpdateDialog(final Activity activity, final VersionInfo versionInfo) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        final AlertDialog updateDialog = new AlertDialog.Builder(activity).create();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_layout, null, false);
        ((TextView) dialogView.findViewById(R.id.tv_version_name)).setText(versionInfo.versionName);
        // A null or empty prompt falls back to the update_prompt string resource.
        if (!TextUtils.isEmpty(versionInfo.prompt)) {
            ((TextView) dialogView.findViewById(R.id.tv_update_statement)).setText(versionInfo.prompt);
        } else {
            ((TextView) dialogView.findViewById(R.id.tv_update_statement)).setText(activity.getString(R.string.update_prompt));
        }

        if (versionInfo.upgradeType == 0) {
            dialogView.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();

                    Bundle bundle = new Bundle();
                    bundle.putString("event_key", "update_cancel");
                    AnalyticsUtils.logEvent("common_id", bundle);
                }
            });
            updateDialog.setCanceledOnTouchOutside(true);
        } else {
            dialogView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            updateDialog.setCanceledOnTouchOutside(false);

            // Returning true consumes Back, so the dialog cannot be closed with it. Returning
            // false for other keys keeps their default handling.
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
        dialogView.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();

                // Prefers gpPkg. If gpPkg is null or empty, for example, packageName is passed to
                // the store instead.
                String gp = TextUtils.isEmpty(versionInfo.gpPkg) ? versionInfo.packageName : versionInfo.gpPkg;
                CommonUtils.openAppStore(activity, gp);


                Bundle bundle = new Bundle();
                bundle.putString("event_key", "update_click");
                AnalyticsUtils.logEvent("common_id", bundle);
            }
        });
        updateDialog.show();
        Window dialogWindow = updateDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp != null) {
            // Full screen width, unlike the 86% used by the rating dialog.
            lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        }
        dialogWindow.setAttributes(lp);
        dialogWindow.setDimAmount(0.5f);
        dialogWindow.setContentView(dialogView);
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        return updateDialog;
    }

    /**
     * Accepts any Context and, unlike the other two methods, does not check whether an activity is
     * finishing. The confirm button dismisses first and then calls the listener, which may be
     * null. The window docks to the bottom with a capped width and a 16dp gap.
     */
    public static AlertDialog showDeleteDialog(Context context, final IOnConfirmListener confirmListener) {
        final AlertDialog deleteDialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_layout, null, false);
        dialogView.findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setCanceledOnTouchOutside(true);
        dialogView.findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (lp != null) {
            DisplayMetrics d = context.getResources().getDisplayMetrics();
            // Width is 95% of the screen, capped at 344dp. If 344dp converts to 1032 px, a 1080 px
            // screen gives 1026 px, which is under the cap and kept. A 1440 px screen gives 1368
            // px, so the width is capped at 1032 px.
            if ((int)(d.widthPixels * 9.5 / 10) > DeviceManager.dpToPx(context, 344f)) {
                lp.width = DeviceManager.dpToPx(context, 344f);
            } else {
                lp.width = (int)(d.widthPixels * 9.5 / 10);
            }
            // With the BOTTOM gravity set below, y is an offset upward from the bottom edge.
            lp.y = DeviceManager.dpToPx(context, 16f);
        }
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setDimAmount(0.5f);
        dialogWindow.setContentView(dialogView);
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
        return deleteDialog;
    }

    /**
     * Called only from the delete dialog's confirm button, after the dialog has been dismissed.
     */
    public interface IOnConfirmListener {
        void onConfirm();
    }

}
