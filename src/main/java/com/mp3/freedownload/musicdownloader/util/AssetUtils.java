/*
 * Reads, checks and probes files in the app's bundled assets through the context's AssetManager.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.briteria.framework.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public final class AssetUtils {

    public static String readAssetText(Context context, String assetPath, String charset) throws IOException {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(assetPath);
            return IOUtils.readString(inputStream, charset);
        } finally {
            // Closing in finally releases the stream whether reading succeeded or threw, and a
            // read error still reaches the caller.
            Utils.closeQuietly(inputStream);
        }
    }

    public static byte[] readAssetBytes(Context context, String assetPath) throws IOException {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(assetPath);
            return IOUtils.readBytes(inputStream);
        } finally {
            Utils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns true only when the listing has at least one entry, so a plain file, an empty
     * directory or a listing error all give false.
     */
    public static boolean isAssetDirectory(Context context, String assetPath) {
        AssetManager am = context.getAssets();
        String[] list;
        try {
            list = am.list(assetPath);
        } catch (IOException e) {
            return false;
        }
        return list != null && list.length > 0;
    }

    /**
     * Existence is tested by opening the path, so an open failure of any kind reads as absent. The
     * stream is closed right away.
     */
    public static boolean assetExists(Context context, String assetPath) {
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(assetPath);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            Utils.closeQuietly(inputStream);
        }
    }
}
