// Stand-in for Firebase's FirebaseMessaging (firebase-messaging, not served): only the members this app calls.
// Topics are kept locally in the default app's preferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public void subscribeToTopic(String topic) {
        update(topic, true);
    }

    public void unsubscribeFromTopic(String topic) {
        update(topic, false);
    }

    /**
     * The topic name is not checked and nothing is sent, while the SDK rejects names outside its
     * allowed pattern and registers the topic with the FCM server.
     */
    private synchronized void update(String topic, boolean add) {
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        if (add) topics.add(topic); else topics.remove(topic);
        prefs.edit().putStringSet("topics", topics).apply();
        Log.i(TAG, (add ? "subscribed to " : "unsubscribed from ") + topic);
    }
}
