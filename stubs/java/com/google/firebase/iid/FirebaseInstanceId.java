// Stand-in for Firebase's FirebaseInstanceId (firebase-iid, not served): only the members this app calls.
// Tokens are made locally and kept in the default app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.android.gms.appid";
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /** Throws IllegalStateException when there is no default app, like FirebaseApp.getInstance. */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    /** The token of the default app's sender. */
    public String getToken() {
        return token(app.getOptions().getGcmSenderId(), "FCM");
    }

    public String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("MISSING_INSTANCEID_SERVICE");
        }
        return token(senderId, scope);
    }

    private String token(String senderId, String scope) {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "token|" + senderId + "|" + scope;
        synchronized (FirebaseInstanceId.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Integer.toHexString(String.valueOf(senderId).hashCode());
                prefs.edit().putString(key, token).apply();
            }
            return token;
        }
    }
}
