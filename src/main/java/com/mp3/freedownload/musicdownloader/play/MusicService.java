/*
 * Hosts the app's player in a bound service. The first bind creates a looping MediaPlayerHolder,
 * and clients then reach the service through LocalBinder.getService to read the player, the
 * notification manager or the playing flag. onDestroy releases the player. The notification
 * manager is built in onCreate so that a foreground notification can be shown before any client
 * binds.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mp3.freedownload.musicdownloader.util.Utils;

public class MusicService extends Service
{
    private final IBinder           binder = new LocalBinder();
    private       MediaPlayerHolder mediaPlayerHolder;
    private       MusicNotificationManager notificationManager;

    /**
     * Only setPlaying changes this flag, and the service itself never calls it. It is kept apart
     * from hasActivePlayback, which asks the player directly.
     */
    private boolean playing = false;

    public final boolean getPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public final MediaPlayerHolder getMediaPlayerHolder() {
        return mediaPlayerHolder;
    }

    public MusicNotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        notificationManager = new MusicNotificationManager(this);


        // Foreground start happens only on Android O and later, where MusicPlayerFragment starts
        // the service with startForegroundService. Otherwise the service runs as a plain
        // background service.
        if(Utils.isOreoOrLater()) {
            startForeground(1001, notificationManager.getNotification());
        }
    }

    @Override
    public void onDestroy()
    {
        if (mediaPlayerHolder != null){
            mediaPlayerHolder.release();
        }
        notificationManager = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only the first bind creates the player, so looping is turned on once. Later binds reuse
        // the same holder until onDestroy releases it.
        if (mediaPlayerHolder == null)
        {
            mediaPlayerHolder = new MediaPlayerHolder(this);
            mediaPlayerHolder.setLooping(true);
        }
        return binder;
    }

    public boolean hasActivePlayback()
    {
        return ((mediaPlayerHolder != null) && mediaPlayerHolder.isPlaying());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed and nothing is playing, the current song is cleared and
        // the service stops itself. While music plays, the service keeps running.
        if(!hasActivePlayback()){

            PlaylistManager.getInstance().setCurrentSong(null);

            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    //服务被系统杀死后不会自动重建。
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        return Service.START_NOT_STICKY;
    }

    public class LocalBinder extends Binder
    {

        public MusicService getService()
        {
            return MusicService.this;
        }
    }
}
