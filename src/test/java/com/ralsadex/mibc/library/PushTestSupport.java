package com.ralsadex.mibc.library;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.briteria.framework.network.NetworkHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.ralsadex.faext.FAStats;
import com.ralsadex.mibc.library.push.fcmwrapper.FirebaseMessagingServiceWrapper;
import com.ralsadex.mibc.library.stat.LogActiveSync;
import com.ralsadex.mibc.library.utils.PushUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the push tests: a fresh app start, the stand-in server's kept items, logged events. */
final class PushTestSupport {

    private PushTestSupport() {}

    /**
     * Robolectric keeps static state between tests while each test gets a new Application. When
     * the push library is bound to an earlier test's Application, its statics (and the network
     * inductors it added) are cleared and this Application's onCreate runs again, as on a fresh
     * process start.
     */
    static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (TclPusher.getContext() != app) {
            field(TclPusher.class, "appContext").set(null, null);
            field(TclPusher.class, "statHandler").set(null, null);
            ((List<?>) field(NetworkHelper.class, "inductors").get(NetworkHelper.getInstance())).clear();
            ((Map<?, ?>) field(FirebaseApp.class, "apps").get(null)).clear();
            Object singleton = field(FAStats.class, "analyticsSingleton").get(null);
            field(singleton.getClass().getSuperclass(), "instance").set(singleton, null);
            field(PushUtils.class, "lastClickTime").setLong(null, 0);
            field(LogActiveSync.class, "lastReportTime").setLong(LogActiveSync.getInstance(), 0);
            app.onCreate();
        }
        return app;
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The host's part: FCM hands a data message (payload under "data") to the app's service. */
    static void receive(JSONObject payload) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "000000000000");
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        bundle.putString("data", payload.toString());
        Robolectric.setupService(FirebaseMessagingServiceWrapper.class).onMessageReceived(new RemoteMessage(bundle));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONArray kept(String kind) throws Exception {
        InputStream in = new URL(StubServer.start() + "/kept/" + kind).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return new JSONArray(out.toString("UTF-8"));
    }

    /** The items of that kind the server kept with key == value, waiting up to 10 s for at least one. */
    static List<JSONObject> awaitKept(String kind, String key, String value) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            List<JSONObject> found = new ArrayList<>();
            JSONArray items = kept(kind);
            for (int i = 0; i < items.length(); i++) {
                if (value.equals(items.getJSONObject(i).optString(key))) found.add(items.getJSONObject(i));
            }
            if (!found.isEmpty() || System.nanoTime() > end) return found;
            Thread.sleep(50);
        }
    }

    /** The events logged by an analytics stand-in (tag "FA" or "MobclickAgent") that start with "event: name" and hold each part. */
    static List<String> events(String tag, String name, String... parts) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = item.msg.startsWith("event: " + name + " ");
            for (String part : parts) all &= item.msg.contains(part);
            if (all) found.add(item.msg);
        }
        return found;
    }
}
