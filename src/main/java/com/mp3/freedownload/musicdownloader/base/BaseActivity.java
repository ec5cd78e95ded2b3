/*
 * Base activity that logs creation and destruction under one shared tag, prefixed with the runtime
 * subclass's simple name. It also gives subclasses helpers for a lifecycle check, an unchecked
 * typed view lookup, and immersive status-bar setup around the custom toolbar.
 */
package com.mp3.freedownload.musicdownloader.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;
import com.briteria.framework.log.NLog;

public class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "BaseActivity";

    /**
     * Resolved per instance from the runtime class, so a subclass named MainActivity logs
     * "MainActivity.onCreate()".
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

    protected boolean isDestroyedOrFinishing() {
        return isDestroyed() || isFinishing();
    }

    /**
     * The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
     * assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    protected <T> T findView(int resId) {
        return (T) findViewById(resId);
    }

    protected void initImmersiveTitle() {
        // Only a NullPointerException from the two status-bar calls is caught; it is logged and
        // the activity carries on without immersive styling.
        try {
            StatusBarUtil.setImmersive(this);
            StatusBarUtil.adjustToolbar(this, findViewById(R.id.custom_toolbar));
        } catch (NullPointerException e) {
            NLog.error(className, "initImmersiveTitle: ", e);
        }
    }
}
