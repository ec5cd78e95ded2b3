/*
 * Static helpers: null checks, quiet closing, null-tolerant equality, hashing, comparison with
 * nulls first, reading a stream as text, SDK level checks and decoding the app icon. The only
 * shared value is the bufferSize constant.
 */
package com.mp3.freedownload.musicdownloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.mp3.freedownload.musicdownloader.R;
import com.briteria.framework.log.NLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public final class Utils {
    private static final int bufferSize = 1024;

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static void closeQuietly(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // IGNORE
        }
    }

    /**
     * A Closeable goes to closeQuietly; any other object has a no-argument "close" method called
     * by reflection through InvokeUtil, and any failure is logged, not thrown.
     */
    public static void close(final Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof Closeable) {
            closeQuietly((Closeable) object);
        } else {
            try {
                InvokeUtil.invokeMethod(object, "close", new Object[0]);
            } catch (Exception ex) {
                NLog.printStackTrace(ex);
            }
        }
    }

    public static boolean isEqual(final Object one, final Object other) {
        if (one == null) {
            return other == null;
        }
        return one.equals(other);
    }

    /**
     * Arrays.hashCode over the varargs, so argument order changes the result.
     */
    public static int hash(final Object... objects) {
        return Arrays.hashCode(objects);
    }


    /**
     * A null value sorts before a non-null one, and the comparator is only given two non-null
     * values.
     */
    public static <T> int compare(T d0, T d1, Comparator<T> comparator) {
        if (d0 == null && d1 == null) {
            return 0;
        }
        if (d0 == null) {
            return -1;
        }
        if (d1 == null) {
            return 1;
        }
        return comparator.compare(d0, d1);
    }

    public static int compareStrings(String d0, String d1) {
        if (d0 == null && d1 == null) {
            return 0;
        }
        if (d0 == null) {
            return -1;
        }
        if (d1 == null) {
            return 1;
        }
        return d0.compareTo(d1);
    }

    /**
     * Reads 512-byte chunks until read returns -1 and decodes all bytes at once, so a multibyte
     * character split across chunks still decodes correctly. A null stream returns null, and
     * inputStream itself is not closed.
     */
    public static String readText(InputStream inputStream, String encoding) throws IOException {
        if (inputStream == null) {
            return null;
        }
        final int size = 512;
        byte[] buffer = new byte[size];
        // bufferSize only sets the starting capacity; the stream grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bufferSize);
        try {
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                bos.write(buffer, 0, bytesRead);
            }
            return bos.toString(encoding);
        } finally {
            bos.close();
        }
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * BitmapFactory.decodeResource returns null if the drawable cannot be decoded.
     */
    public static Bitmap getAppIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
    }
}
