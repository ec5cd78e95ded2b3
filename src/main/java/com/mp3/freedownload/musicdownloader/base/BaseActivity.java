package com.mp3.freedownload.musicdownloader.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mp3.freedownload.musicdownloader.R;
import com.briteria.framework.log.NLog;
import com.briteria.framework.util.DeviceManager;

/**
 * Base for activities; logs create and destroy with the concrete subclass name so log lines can
 * tell screens apart.
 */
public class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "BaseActivity";

    /**
     * Taken from the runtime class, so each subclass gets its own simple name without overriding.
     */
    protected String className = this.getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.debug(TAG, className + ".onCreate()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NLog.debug(TAG, className + ".onDestroy()");
    }

    /**
     * True once the activity is torn down or about to be; check before touching views from
     * asynchronous callbacks.
     */
    protected boolean isDestroyedOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    /**
     * Unchecked cast: a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    protected <T> T findView(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * Does nothing below API 19. A NullPointerException, for example when the layout has no
     * custom_toolbar, is logged and swallowed.
     */
    protected void initImmersiveTitle() {
        try {
            Window window = getWindow();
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

                int statusBarHeight = DeviceManager.getStatusBarHeight(this);
                // A height of 0 still passes, and then the toolbar is only made visible.
                if (statusBarHeight >= 0) {
                    View customToolbar = findViewById(R.id.custom_toolbar);
                    customToolbar.setPadding(0, statusBarHeight, 0, 0);
                    // Assumes the toolbar's parent is a RelativeLayout; any other parent gives a
                    // ClassCastException, which the catch below does not handle.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customToolbar.getLayoutParams();
                    // Height grows by the same amount as the top padding, so the toolbar content
                    // keeps its space, e.g. 56 + 24 = 80 px.
                    layoutParams.height += statusBarHeight;
                    customToolbar.setLayoutParams(layoutParams);
                    customToolbar.setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException e) {
            NLog.error(className, "initImmersiveTitle: ", e);
        }
    }
}
