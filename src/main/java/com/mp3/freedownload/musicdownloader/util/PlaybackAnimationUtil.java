/*
 * One endless linear animator turns the cover a full circle every 20 seconds. playTime carries the
 * elapsed time from pause to the next start.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Turns the cover round while a song plays: start() turns it (on from where pause() held it),
 * stop() puts it back upright, release() ends it for good.
 */
public class PlaybackAnimationUtil {

    private static final long TURN_DURATION = 20000L;

    private final ImageView coverView;
    private ObjectAnimator animator;
    private long playTime;

    public PlaybackAnimationUtil(ImageView coverView) {
        this.coverView = coverView;
        animator = ObjectAnimator.ofFloat(coverView, "rotation", 0f, 360f);
        animator.setDuration(TURN_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        if (animator == null || animator.isStarted()) {
            return;
        }
        animator.start();
        // Seeking after start restores the angle: 5000 ms saved is 5000 / 20000 of a turn, or 90
        // degrees.
        animator.setCurrentPlayTime(playTime);
    }

    public void pause() {
        if (animator == null || !animator.isStarted()) {
            return;
        }
        playTime = animator.getCurrentPlayTime();
        // Cancel leaves the view at its current angle, so the cover holds still.
        animator.cancel();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        playTime = 0;
        coverView.setRotation(0f);
    }

    public void release() {
        stop();
        // After this, start and pause do nothing, while stop still resets the angle.
        animator = null;
    }
}
