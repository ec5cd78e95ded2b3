package com.mp3.freedownload.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.mp3.freedownload.musicdownloader.app.GlobalContext;

import java.io.File;

public class MediaUtil {

    /** The FileProvider of the manifest that hands downloaded files to other apps. */
    public static final String FILE_PROVIDER = ".fileprovider";

    /**
     * Has the media scanner index a finished file, so music apps and the local-music list see it.
     */
    public static void scanFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(GlobalContext.getInstance().getContext(), new String[]{path}, null, null);
    }

    /**
     * Opens a local file in an outside app that views the given MIME type. Throws when the path
     * is outside the provider's folders or no app handles it.
     */
    public static void openMedia(Context context, String path, String mimeType) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
