package com.mp3.freedownload.musicdownloader.play;

import android.media.MediaPlayer;

/**
 * Playback operations for one player. getMediaPlayer exposes the underlying android MediaPlayer to
 * callers that need more than these controls.
 */
public interface PlayerAdapter
{
    void release();

    boolean isPlaying();

    void play();

    void reset();

    void pause();

    void resume();

    void seekTo(int position);

    void skipToNext();

    void skipToPrevious();

    void seekToStart();

    void setLooping(boolean isLooping);

    boolean isLooping();

    int getCurrentPosition();

    int getBufferPercent();

    int getDuration();

    MediaPlayer getMediaPlayer();

    void stop();

    void setPlaybackInfoListener(PlaybackInfoListener playbackInfoListener);

    void setMuted(boolean isMuted);

    @PlaybackInfoListener.State
    int getState();

    /**
     * The screen showing the player came back: position updates resume.
     */
    void onStarted();

    /**
     * The screen showing the player is gone: position updates stop, playback goes on.
     */
    void onStopped();

}
