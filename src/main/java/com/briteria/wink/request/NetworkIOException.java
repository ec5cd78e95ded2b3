package com.briteria.wink.request;

import java.io.IOException;

/**
 * An I/O failure that carries a WinkError network code.
 */
public class NetworkIOException extends IOException {

    private final int code;

    public NetworkIOException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
