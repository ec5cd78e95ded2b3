package com.mp3.freedownload.musicdownloader.share;

/**
 * What is shared: the app's store link, a link, or a video file (sent as a stream).
 */
public enum ShareType {
    app, url, video
}
