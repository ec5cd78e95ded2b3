package com.mp3.freedownload.musicdownloader.update;

/**
 * Posted on NotificationCenter when a manual update check ends. type 2 is the check's result;
 * result is UpdateManager's code (1 none newer, 2 same version, 3 newer, 8 already known newer,
 * -1 failed).
 */
public class UpdateEvent {

    public final int type;
    public int result;

    public UpdateEvent(int type) {
        this.type = type;
    }
}
