package com.ralsadex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts started activities and turns them into app-level transitions for its delegate: the
 * first started activity brings the app to the foreground (after becomeActiveFromSuspend when it
 * had been in the background before), and the last stopped one sends it to the background.
 */
public class PushActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

    public interface ApplicationLifecycleDelegate {
        int getPriority();

        void willEnterBackground(Context context);

        void enterBackground(Context context);

        void becomeActiveFromSuspend(Context context);

        void enterForeground(Context context);
    }

    private final ApplicationLifecycleDelegate delegate;
    private int startedCount;
    private boolean wasInBackground;

    public PushActivityLifecycleLogger(ApplicationLifecycleDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedCount == 1) {
            Context context = activity.getApplicationContext();
            if (wasInBackground) {
                delegate.becomeActiveFromSuspend(context);
            }
            delegate.enterForeground(context);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            Context context = activity.getApplicationContext();
            delegate.willEnterBackground(context);
            delegate.enterBackground(context);
            wasInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
