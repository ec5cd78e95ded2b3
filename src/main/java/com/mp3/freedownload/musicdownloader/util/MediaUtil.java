package com.mp3.freedownload.musicdownloader.util;

import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.app.GlobalContext;

public class MediaUtil {

    /**
     * Hands a new or changed media file to the media scanner, so other apps see it.
     */
    public static void scanFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(GlobalContext.getInstance().getContext(), new String[]{path}, null, null);
    }
}
