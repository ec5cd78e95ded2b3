/*
 * Drives one MediaPlayer through a small state machine. resume resets the player, sets the source
 * and prepares asynchronously; onPrepared starts playback; completion, errors and skips move on or
 * stop. The prepared flag guards every MediaPlayer call that needs a prepared player. state is
 * mirrored to the listener through setState, and a main-thread Runnable reports the position every
 * second while playing. Errors are broadcast as "event_play_error", and song switches as
 * "event_switch_current_playing_all" after PlaylistManager's index changes.
 */
package com.mp3.freedownload.musicdownloader.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.briteria.framework.log.NLog;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.util.PrefsUtils;

import java.util.List;
import java.util.Random;

/**
 * MusicService's player: plays PlaylistManager's current song (a file path or a stream URL) on one
 * android MediaPlayer and reports state and position to its PlaybackInfoListener. When a song
 * completes and looping is on, it moves to the song the loop style in "pref_playlist_loop_style"
 * picks (0 order, 1 shuffle, 2 repeat the same song).
 */
public class MediaPlayerHolder implements PlayerAdapter, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    public static final String TAG = "MediaPlayerHolder";
    public static final int LOOP_STYLE_ORDER = 0;
    public static final int LOOP_STYLE_SHUFFLE = 1;
    public static final int LOOP_STYLE_REPEAT = 2;
    private static final int POSITION_INTERVAL = 1000;

    private final MusicService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    private PlaybackInfoListener playbackInfoListener;
    @PlaybackInfoListener.State
    private int state = PlaybackInfoListener.State.IDLE;
    /**
     * True only from onPrepared until stop, reset, release, a failure or a reload. It guards
     * position, duration, seek and start.
     */
    private boolean prepared;
    private boolean looping;
    /**
     * Holds the player's last buffering report, meaningful for streams. It is set back to 0 on
     * every reload.
     */
    private int bufferPercent;

    /**
     * The Runnable reposts itself, so it runs until removed. All starts go through
     * startPositionUpdates, which removes any pending copy first, so only one chain ever ticks.
     */
    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            if (playbackInfoListener != null) {
                playbackInfoListener.onPositionChanged(getCurrentPosition());
            }
            handler.postDelayed(this, POSITION_INTERVAL);
        }
    };

    public MediaPlayerHolder(MusicService service) {
        this.service = service;
    }

    /**
     * Loads PlaylistManager's current song from its start and plays it once prepared.
     */
    @Override
    public void resume() {
        Song song = PlaylistManager.getInstance().getCurrentSong();
        if (song == null) {
            return;
        }
        stopPositionUpdates();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        } else {
            // reset puts the existing player back to idle so setDataSource is allowed again, and
            // it keeps the listeners already attached.
            mediaPlayer.reset();
        }
        prepared = false;
        bufferPercent = 0;
        try {
            mediaPlayer.setDataSource(song.path);
            mediaPlayer.prepareAsync();
            // PREPARING is set only after prepareAsync accepted the source. If setDataSource
            // throws, failed() leaves the state IDLE instead.
            setState(PlaybackInfoListener.State.PREPARING);
        } catch (Exception e) {
            NLog.printStackTrace(e);
            failed(song);
        }
    }

    /**
     * Starts the loaded song again after a pause or its end; with nothing loaded, loads the current
     * song.
     */
    @Override
    public void play() {
        if (!prepared) {
            // While preparing, nothing is done, because onPrepared starts playback by itself.
            // Otherwise the current song reloads from its start.
            if (state != PlaybackInfoListener.State.PREPARING) {
                resume();
            }
            return;
        }
        mediaPlayer.start();
        setState(PlaybackInfoListener.State.PLAYING);
        startPositionUpdates();
    }

    @Override
    public void pause() {
        // Only a playing player is paused; PAUSED and IDLE are left alone. PLAYING is set only
        // while a player exists, so mediaPlayer is not null here.
        if (state == PlaybackInfoListener.State.PLAYING) {
            mediaPlayer.pause();
            stopPositionUpdates();
            setState(PlaybackInfoListener.State.PAUSED);
        }
    }

    @Override
    public void stop() {
        // After stop the player must be prepared again. Clearing the flag makes the next play() go
        // through resume, which reloads the song from its start.
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
        stopPositionUpdates();
        setState(PlaybackInfoListener.State.IDLE);
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        prepared = false;
        stopPositionUpdates();
        setState(PlaybackInfoListener.State.IDLE);
    }

    @Override
    public void release() {
        stopPositionUpdates();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // The state is set directly, not through setState, so the listener is not told about
        // release.
        state = PlaybackInfoListener.State.IDLE;
    }

    @Override
    public boolean isPlaying() {
        return state == PlaybackInfoListener.State.PLAYING;
    }

    @Override
    public void seekTo(int position) {
        // Seeks before preparation are dropped. The listener gets the new position at once rather
        // than at the next tick.
        if (prepared) {
            mediaPlayer.seekTo(position);
            if (playbackInfoListener != null) {
                playbackInfoListener.onPositionChanged(position);
            }
        }
    }

    @Override
    public void seekToStart() {
        seekTo(0);
    }

    @Override
    public void skipToNext() {
        moveOn(1, false);
    }

    @Override
    public void skipToPrevious() {
        moveOn(-1, false);
    }

    /**
     * Looping on: a completed song is followed by the one the loop style picks. Off: playback
     * ends with the song.
     */
    @Override
    public void setLooping(boolean isLooping) {
        looping = isLooping;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void setPlaybackInfoListener(PlaybackInfoListener playbackInfoListener) {
        this.playbackInfoListener = playbackInfoListener;
    }

    @Override
    public void setMuted(boolean isMuted) {
        if (mediaPlayer != null) {
            float volume = isMuted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Re-sends the current state and position to the listener, and restarts the ticks only if
     * playing.
     */
    @Override
    public void onStarted() {
        if (playbackInfoListener != null) {
            playbackInfoListener.onStateChanged(state);
            playbackInfoListener.onPositionChanged(getCurrentPosition());
        }
        if (isPlaying()) {
            startPositionUpdates();
        }
    }

    @Override
    public void onStopped() {
        stopPositionUpdates();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts at once, and the listener's onPrepared runs before the state turns
        // PLAYING.
        prepared = true;
        mp.start();
        if (playbackInfoListener != null) {
            playbackInfoListener.onPrepared();
        }
        setState(PlaybackInfoListener.State.PLAYING);
        startPositionUpdates();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPositionUpdates();
        if (playbackInfoListener != null) {
            playbackInfoListener.onPlaybackCompleted();
        }
        // prepared stays true after completion, so a later play() restarts the same player, which
        // plays from the beginning.
        setState(PlaybackInfoListener.State.IDLE);
        if (looping) {
            moveOn(1, true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        NLog.warn(TAG, "play error %d/%d", what, extra);
        // Returning true marks the error as handled, so onCompletion is not also called. The reset
        // player waits for the next resume.
        mp.reset();
        failed(PlaylistManager.getInstance().getCurrentSong());
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    private void failed(Song song) {
        prepared = false;
        stopPositionUpdates();
        setState(PlaybackInfoListener.State.IDLE);
        NotificationCenter.getInstance().publish("event_play_error", song);
    }

    /**
     * Makes current the song step places on (1 forward, -1 back; PlaylistManager wraps the index
     * around the list) and plays it. Shuffle picks another song at random instead; repeat keeps
     * the song when it completed by itself.
     */
    private void moveOn(int step, boolean completed) {
        List<Song> songs = PlaylistManager.getInstance().getSongs();
        if (songs.isEmpty()) {
            return;
        }
        int index = PlaylistManager.getInstance().getCurrentIndex();
        int style = PrefsUtils.getInt(service, "pref_playlist_loop_style", LOOP_STYLE_ORDER);
        // Draws until the index differs from the current one, which needs two songs or the loop
        // never ends. For example, with 5 songs and current 2, draws repeat until one is not 2.
        // With one song, shuffle falls back to stepping.
        if (style == LOOP_STYLE_SHUFFLE && songs.size() > 1) {
            int current = index;
            while (index == current) {
                index = random.nextInt(songs.size());
            }
        } else if (style != LOOP_STYLE_REPEAT || !completed) {
            index += step;
        }
        // The new index is stored before the broadcast and resume, so both see the new current
        // song.
        PlaylistManager.getInstance().setCurrentIndex(index);
        NotificationCenter.getInstance().publish("event_switch_current_playing_all", null);
        resume();
    }

    private void setState(@PlaybackInfoListener.State int state) {
        this.state = state;
        if (playbackInfoListener != null) {
            playbackInfoListener.onStateChanged(state);
        }
    }

    private void startPositionUpdates() {
        handler.removeCallbacks(positionUpdate);
        handler.post(positionUpdate);
    }

    private void stopPositionUpdates() {
        handler.removeCallbacks(positionUpdate);
    }
}
