/*
 * Lists download quality levels and picks one from screen width alone: under 480 small, under 720
 * medium, under 1080 hd720, otherwise hd1080.
 */
package com.mp3.freedownload.musicdownloader.wink;

/**
 * <h5>VideoQuality</h5>
 */
public enum VideoQuality {
    auto,
    small,
    medium,
    hd720,
    hd1080,
    ;


    public static VideoQuality preferQualityForScreen(int width, int height) {
        if (width < 480) {
            return small;
        } else if (width < 720) {
            return medium;
        } else if (width < 1080) {
            return hd720;
        } else {
            return hd1080;
        }
    }
}
