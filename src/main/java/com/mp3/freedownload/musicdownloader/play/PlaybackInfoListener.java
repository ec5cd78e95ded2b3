package com.mp3.freedownload.musicdownloader.play;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Receives what the player reports: its state (one of {@link State}), the position in
 * milliseconds while playing, the end of preparation and the end of a song. Every method does
 * nothing unless overridden.
 */
public abstract class PlaybackInfoListener {

    @IntDef({State.IDLE, State.PREPARING, State.PLAYING, State.PAUSED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        /** Nothing loaded, stopped, completed or failed. */
        int IDLE = 0;
        int PREPARING = 1;
        int PLAYING = 2;
        int PAUSED = 3;
    }

    public void onPositionChanged(int position) {
    }

    public void onStateChanged(@State int state) {
    }

    public void onPlaybackCompleted() {
    }

    public void onPrepared() {
    }
}
