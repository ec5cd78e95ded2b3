package com.mp3.freedownload.musicdownloader.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.StubServer;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.internal.InitConfigManager;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Waiting for the ad SDK's asynchronous work, and reading what the stand-in server kept. */
final class AdTestSupport {
    private AdTestSupport() {
    }

    /** Runs the main looper until the condition holds (the SDK's callbacks come through it). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for checking that something does not happen. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the config the app's start asked for. The SDK is a process-wide singleton and
     * this host resets the main looper between tests, so a config reply an earlier test left
     * undelivered keeps its "loading" flag set; then the flag is cleared and the app's
     * initialize call made again.
     */
    static void startSdk(final Context app) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (!HkMobileAds.isInitConfigSuccess(app) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!HkMobileAds.isInitConfigSuccess(app)) {
            Field loading = InitConfigManager.class.getDeclaredField("isInitconfigLoading");
            loading.setAccessible(true);
            loading.setBoolean(InitConfigManager.getInstance(app), false);
            HkMobileAds.initialize(app, HawkAdManager.APP_ID, HawkAdManager.UNIT_IDS);
        }
        waitFor("the app's SDK config", () -> HkMobileAds.isInitConfigSuccess(app));
    }

    /**
     * Waits for the app's config, then has the SDK fetch the config of these
     * units instead (its saved config cleared, so the cache isn't used).
     */
    static void initWith(final Context app, String... units) throws Exception {
        startSdk(app);
        app.getSharedPreferences("adSdk", 0).edit().clear().commit();
        final boolean[] done = new boolean[1];
        HkMobileAds.initialize(app, new HkMobileAds.InitListener() {
            @Override
            public void onInitSuccess() {
                done[0] = true;
            }

            @Override
            public void onInitFail(int errorCode) {
                fail("config failed: " + errorCode);
            }
        }, HawkAdManager.APP_ID, units);
        waitFor("the config of the test units", () -> done[0]);
    }

    /** The first text view under the view (an ad's face or title). */
    static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JSONArray kept(String kind) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.start() + "/kept/" + kind).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
