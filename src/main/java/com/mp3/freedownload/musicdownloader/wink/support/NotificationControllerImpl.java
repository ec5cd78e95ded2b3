/*
 * Implements the Wink notification controller with every callback left empty, so downloads run
 * without any notification being shown, updated or hidden. The constructor still resolves the
 * application context, the system NotificationManager and Resources, but none of the shown methods
 * read them.
 */
package com.mp3.freedownload.musicdownloader.wink.support;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import com.briteria.wink.Resource;
import com.briteria.wink.WinkNotificationController;

/**
 * notification controller; all callbacks are no-ops
 */

public class NotificationControllerImpl implements WinkNotificationController {
    NotificationManager notificationManager;
    final Context context;
    Resources resources;
    private static final int NOTIFICATION_ID = 0x1234;

    public NotificationControllerImpl(Context context) {
        super();
        // Keeps the application context rather than the caller's, so holding it for the
        // controller's lifetime does not pin a shorter-lived context.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        resources = this.context.getResources();
    }

    private void reset() {

    }


    @Override
    public void showNotification(Resource resource) {

    }

    @Override
    public void showProgress(Resource resource, int progress) {

    }

    public void showMessage(String title, String message) {

    }

    @Override
    public void hideNotification(Resource resource) {

    }

    @Override
    public void updateProgress(Resource resource, int progress) {

    }
}
