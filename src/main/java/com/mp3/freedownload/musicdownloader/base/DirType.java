/*
 * Directory kinds; value() is the ordinal, so reordering constants changes the ids passed to
 * directory lookups.
 */
package com.mp3.freedownload.musicdownloader.base;

public enum DirType {
    root,
    log,
    image,
    cache,
    crash,
    news,
    video,
    music;

    public int value() {
        return ordinal();
    }
}
