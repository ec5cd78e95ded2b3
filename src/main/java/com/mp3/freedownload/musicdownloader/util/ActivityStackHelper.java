/*
 * Tracks live activities in a static list that lifecycle callbacks fill and empty, so code without
 * an activity at hand can find the top one or finish them all. Reads and writes share the class
 * lock: the static methods are synchronized on it, and the callbacks lock it explicitly.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in the order they were created, kept from the lifecycle callbacks
 * that register() installs (MusicApplication does at start).
 */
public class ActivityStackHelper implements Application.ActivityLifecycleCallbacks {

    private static final List<Activity> STACK = new ArrayList<>();

    public static void register(Application application) {
        // Call once; each call installs another callback, which lists every activity once more.
        application.registerActivityLifecycleCallbacks(new ActivityStackHelper());
    }

    /**
     * The most recently created activity that is not finishing, or null.
     */
    public static synchronized Activity getTopActivity() {
        for (int i = STACK.size() - 1; i >= 0; i--) {
            Activity activity = STACK.get(i);
            // Finishing activities are skipped: with [A, B] and B finishing, A is returned.
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public static synchronized void finishAll() {
        // Walks a copy so changes to the list cannot disturb the loop; entries leave only when
        // their onActivityDestroyed runs.
        for (Activity activity : new ArrayList<>(STACK)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (ActivityStackHelper.class) {
            STACK.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityStackHelper.class) {
            STACK.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
