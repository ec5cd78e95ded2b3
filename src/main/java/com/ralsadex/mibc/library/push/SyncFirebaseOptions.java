package com.ralsadex.mibc.library.push;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.base.thread.ThreadPool;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.utils.PLog;

import org.json.JSONObject;

/**
 * Fetches the push project's Firebase options (appId, apiKey, senderId, projectId) from the push
 * server in the background and saves them for PushUtils.getFirebaseOptions; TclPusher uses them
 * from the next init on. Options without an appId clear the saved ones; a failed fetch keeps them.
 */
public class SyncFirebaseOptions {

    private static final String LOG_TAG = "SyncFirebaseOptions";
    public static final String PREF_KEY_OPTIONS = "FIREBASE_OPTIONS";

    private static final SyncFirebaseOptions instance = new SyncFirebaseOptions();

    public static SyncFirebaseOptions getInstance() {
        return instance;
    }

    public void sync(final Context context) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String json = NetworkManager.getInstance().getFirebaseOptions();
                if (json == null) {
                    return;
                }
                try {
                    JSONObject options = new JSONObject(json);
                    String appId = options.optString("appId");
                    PLog.info(LOG_TAG, "synced options, appId: %s", appId);
                    context.getSharedPreferences(TclPusher.intentExtraPrefix, Context.MODE_PRIVATE).edit()
                            .putString(PREF_KEY_OPTIONS, TextUtils.isEmpty(appId) ? null : options.toString())
                            .apply();
                } catch (Exception e) {
                    PLog.logException(e);
                }
            }
        });
    }
}
