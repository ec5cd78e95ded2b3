package com.mp3.freedownload.musicdownloader.http;

/**
 * The envelope of every answer of the app's own backend:
 * {"code": 0, "msg": "...", "data": ...}. code 0 means success; data is the payload.
 */
public class Protocol<T> {
    public int code;
    public String msg;
    public T data;

    /**
     * The payload of answers that carry none.
     */
    public static class Empty {
    }
}
