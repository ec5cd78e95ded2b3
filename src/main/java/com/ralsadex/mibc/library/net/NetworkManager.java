package com.ralsadex.mibc.library.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.utils.PLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client of the push server: token registration, push logs, the push project's
 * Firebase options, and notification images. Call it from a worker thread.
 */
public class NetworkManager {

    private static final String LOG_TAG = "NetworkManager";
    private static final int TIMEOUT_MS = 15000;
    /** The push server; the system property stub.server (the stand-in server) replaces it. */
    private static final String PUSH_HOST = "https://push.example.com";

    private static final NetworkManager instance = new NetworkManager();

    public static NetworkManager getInstance() {
        return instance;
    }

    private static String baseUrl() {
        String server = System.getProperty("stub.server");
        return server == null || server.isEmpty() ? PUSH_HOST : server + "/push";
    }

    /** Sends the token with the device snapshot; true when the server took it. */
    public boolean registerFcm(Context context, FcmRegisterEntity entity) {
        try {
            return post("/register", entity.toJson()) != null;
        } catch (Exception e) {
            PLog.logException(e);
            return false;
        }
    }

    /** Sends one push log ({"type":..,"messageId":..}); true when the server took it. */
    public boolean sendPushLog(String json) {
        try {
            return post("/log", json) != null;
        } catch (Exception e) {
            PLog.logException(e);
            return false;
        }
    }

    /** The push project's Firebase options as the server's JSON, or null. */
    public String getFirebaseOptions() {
        try {
            return new String(get(baseUrl() + "/options"), "UTF-8");
        } catch (Exception e) {
            PLog.logException(e);
            return null;
        }
    }

    /** The image at url, or null when it can't be loaded or decoded. */
    public Bitmap loadBitmap(String url) {
        try {
            byte[] bytes = get(url);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            PLog.logException(e);
            return null;
        }
    }

    private String post(String path, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            PLog.info(LOG_TAG, "POST %s -> %d", path, code);
            return code / 100 == 2 ? new String(read(conn.getInputStream()), "UTF-8") : null;
        } finally {
            conn.disconnect();
        }
    }

    private byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
