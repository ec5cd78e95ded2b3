/*
 * Contract for a component that reports readiness, selects a stream for a Video, and releases what
 * it holds.
 */
package com.mp3.freedownload.musicdownloader.wink;

/**
 * <h5>VideoStreamUriGetter</h5>
 */
public interface VideoStreamUriGetter extends SafeProguard {

    public boolean isReady();

    public int selectStream(Video mediaInfo);

    /**
     * Releases any resources used
     */
    void release();
}
