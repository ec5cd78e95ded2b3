package com.mp3.freedownload.musicdownloader.http;

import android.support.annotation.Keep;

/**
 * The app backend's answer envelope: {"code": 0 when done, "msg": text, "data": payload}.
 */
@Keep
public class Protocol<T> {

    public static final int CODE_OK = 0;

    public int code;
    public String msg;
    public T data;

    /** The payload of answers that carry none. */
    @Keep
    public static class Empty {
    }
}
