package com.briteria.wink.request;

/**
 * States of a download; code() is the value stored in DownloadInfo and its table.
 */
public enum DownloadState {
    intialized(0),
    waiting(1),
    active(2),
    paused(3),
    stopped(4),
    completed(5),
    deleted(-1);

    private final int code;

    DownloadState(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
