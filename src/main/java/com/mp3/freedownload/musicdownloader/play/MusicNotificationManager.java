/*
 * Builds the playback notification from a single builder that is created lazily and then edited in
 * place. getNotificationBuilder creates the low-importance channel on Oreo and later, then creates
 * the builder. createNotification writes the current song into that builder and builds it, and
 * getManager hands out the system manager for posting. Because the builder is shared, each build
 * carries whatever title and text were set last.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.util.Utils;

/**
 * The playback notification of MusicService (id 1001): the current song's title and artist; a tap
 * opens the app. One builder is kept, so getNotificationBuilder().build() gives the last content.
 */
public class MusicNotificationManager {

    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "music_playback";

    private final MusicService service;
    private final NotificationManager manager;
    /**
     * Null until the first getNotificationBuilder call; after that the same object is returned and
     * changed.
     */
    private NotificationCompat.Builder notificationBuilder;

    public MusicNotificationManager(MusicService service) {
        this.service = service;
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getManager() {
        return manager;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            // Created only when the system has no channel with this id yet, so later calls and
            // restarts reuse it.
            if (Utils.isOreoOrLater() && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        service.getString(R.string.notification_channel_playback),
                        NotificationManager.IMPORTANCE_LOW));
            }
            // Only-alert-once keeps later content updates from sounding or vibrating again while
            // the notification is showing.
            notificationBuilder = new NotificationCompat.Builder(service, CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setOnlyAlertOnce(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
            // With no launcher intent there is no tap action, but the notification still builds.
            if (launch != null) {
                notificationBuilder.setContentIntent(PendingIntent.getActivity(service, 0, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        return notificationBuilder;
    }

    /**
     * The notification as it stands, for a start before any song.
     */
    public Notification getNotification() {
        return getNotificationBuilder().build();
    }

    /**
     * The notification for PlaylistManager's current song.
     */
    public Notification createNotification() {
        Song song = PlaylistManager.getInstance().getCurrentSong();
        if (song != null) {
            // With no current song, the title and text from the last call remain. An empty artist
            // shows the unknown string instead.
            getNotificationBuilder().setContentTitle(song.title)
                    .setContentText(TextUtils.isEmpty(song.artistName)
                            ? service.getString(R.string.unknown) : song.artistName);
        }
        return getNotification();
    }
}
