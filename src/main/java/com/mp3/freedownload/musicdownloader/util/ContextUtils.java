package com.mp3.freedownload.musicdownloader.util;

import android.os.Looper;

public class ContextUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
