/*
 * Shows a bottom share sheet built from the package manager's plain-text send targets. show first
 * closes any open sheet. It then copies the base ShareInfo's type and title into one entry per
 * target and gives the entries and the page count to the pager adapter. The popup lives in a
 * static field, which dismiss closes and clears.
 */
package com.mp3.freedownload.musicdownloader.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.share.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup at the bottom of the screen listing every activity that takes a plain-text ACTION_SEND,
 * eight to a page; a tap shares through the chosen one (MyViewPagerAdapter). One popup at a time.
 */
public class ShareUI {

    private static final int PAGE_SIZE = 4 * 2;
    /**
     * Holds the shown popup, and so its views, until dismiss runs.
     */
    private static PopupWindow popupWindow;

    public static void show(Activity activity, View anchor, ShareInfo base) {
        dismiss();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ShareInfo> targets = new ArrayList<>();
        for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(sendIntent, 0)) {
            ShareInfo info = new ShareInfo();
            info.shareType = base.shareType;
            info.title = base.title;
            info.resolveInfo = resolveInfo;
            targets.add(info);
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_share, null, false);
        ViewPager pager = (ViewPager) content.findViewById(R.id.share_view_pager);
        // The page count rounds up: 17 targets give (17 + 7) / 8 = 3 pages, and 0 targets give 0.
        pager.setAdapter(new MyViewPagerAdapter(activity, targets, (targets.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        content.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focusable, so the popup takes key presses and Back closes it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Transparent background; with outside touches enabled, a tap outside closes the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public static void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when the popup already closed by itself, for example after an outside tap.
        popupWindow = null;
    }
}
