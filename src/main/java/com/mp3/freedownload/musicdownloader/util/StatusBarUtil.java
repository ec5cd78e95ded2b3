package com.mp3.freedownload.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.briteria.framework.util.DeviceManager;

/**
 * The see-through status bar: the window part for an activity, and the toolbar part that keeps a
 * toolbar below the bar. BaseActivity.initImmersiveTitle does both for an activity's own
 * custom_toolbar; fragments pad their own toolbar.
 */
public class StatusBarUtil {

    /**
     * Does nothing below API 19.
     */
    public static void setImmersive(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21+ the translucent flag set above is cleared again; a transparent
                // status bar color plus the layout-fullscreen flags gives the see-through bar
                // instead.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View decorView = window.getDecorView();
                int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(systemUiVisibility);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // On API 28+ content may also extend into the display cutout on short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attrs);
            }
        }
    }

    /**
     * Does nothing below API 19, where the bar is not see-through. A null toolbar throws
     * NullPointerException. The toolbar needs a fixed height.
     */
    public static void adjustToolbar(Context context, View toolbar) {
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = DeviceManager.getStatusBarHeight(context);
            // A height of 0 still passes, and then the toolbar is only made visible.
            if (statusBarHeight >= 0) {
                toolbar.setPadding(0, statusBarHeight, 0, 0);
                ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
                // Height grows by the same amount as the top padding, so the toolbar content
                // keeps its space, e.g. 56 + 24 = 80 px.
                layoutParams.height += statusBarHeight;
                toolbar.setLayoutParams(layoutParams);
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }
}
