// Stand-in for Firebase's FirebaseRemoteConfig (firebase-config, not served): only the members this app calls.
// It fetches its keys from the stand-in server (GET <stub.server>/push/remote-config) when the system property
// stub.server points there; otherwise every fetch completes as failed.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Active values live only in memory, so each process starts empty, while the SDK keeps
     * activated values on disk across restarts.
     */
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long lastFetchMillis;
    private volatile long minimumFetchIntervalMillis = 12 * 60 * 60 * 1000L;

    /** Throws IllegalStateException when there is no default FirebaseApp. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalMillis = settings.minimumFetchIntervalInSeconds * 1000L;
        return Tasks.forResult(null);
    }

    /** Completes with true when newly fetched values were activated, false when nothing changed. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (FirebaseRemoteConfig.this) {
                    if (fetched == null || System.currentTimeMillis() - lastFetchMillis >= minimumFetchIntervalMillis) {
                        fetched = fetch();
                        lastFetchMillis = System.currentTimeMillis();
                    }
                    // This compares contents, so a new fetch equal to the active map gives false,
                    // while the SDK gives false only when that fetch was already activated.
                    if (active.equals(fetched)) {
                        return false;
                    }
                    active.clear();
                    active.putAll(fetched);
                    return true;
                }
            }
        });
    }

    private static Map<String, String> fetch() throws IOException, org.json.JSONException {
        String server = System.getProperty("stub.server");
        if (server == null || server.isEmpty()) {
            // A failed fetch fails the task with IOException or JSONException here, while the SDK
            // fails it with its FirebaseRemoteConfigException types.
            throw new IOException("remote config backend not reachable");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/push/remote-config").openConnection();
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("remote config fetch failed: HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key).toString());
            }
            return values;
        } finally {
            conn.disconnect();
        }
    }

    /** The active value, or "" when the key has none. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    /** True for "1", "true", "t", "yes", "y", "on" (any case); false otherwise. */
    public synchronized boolean getBoolean(String key) {
        String value = getString(key).toLowerCase();
        return value.matches("1|true|t|yes|y|on");
    }
}
