/*
 * Tests the SDK's event reporting against the stub server, which keeps each uploaded batch under
 * ads_reports with its gzip flag and data array. Events come from ad loads or are pushed directly
 * through EventTrace. uploadUntil drives the SDK's report timer by moving the main looper's clock
 * forward, while batches reads back what the server kept. Two more tests check the config report
 * and the init failure the SDK gives when it fetches its config.
 */
package com.mp3.freedownload.musicdownloader.ad;

import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.kept;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.startSdk;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.mp3.freedownload.musicdownloader.StubServer;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.event.EventTrace;
import com.zalvilor.android.adsdk.ads.internal.report.RepoConfig;
import com.zalvilor.android.adsdk.ads.internal.report.RepoHandler;
import com.zalvilor.android.adsdk.ads.internal.report.RepoRequest;
import com.zalvilor.android.adsdk.ads.internal.report.ReportBase;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The SDK's event reports: stored, then uploaded to the report server in gzip batches. */
@RunWith(RobolectricTestRunner.class)
public class AdReportsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Lets time pass (the upload runs every report interval) until the server has kept the batches
     * wanted, and the upload has finished. The upload timer is the SDK's process-wide report thread's; this host clears every
     * looper's queue after each test, so a timer an earlier test armed is set again first, as the
     * SDK's start does (first upload a minute on).
     */
    private static void uploadUntil(String what, Callable<Boolean> condition) throws Exception {
        // mHandler is private to the RepoHandler singleton, so reflection is used to read it and
        // re-arm its timer.
        Field field = RepoHandler.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler repoHandler = (Handler) field.get(RepoHandler.getInstance(RuntimeEnvironment.getApplication()));
        // Message 1 is queued, with the one-minute delay, only when none is pending, so an armed
        // timer is not doubled.
        if (!repoHandler.hasMessages(1)) {
            repoHandler.sendEmptyMessageDelayed(1, 60 * 1000);
        }
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each pass moves the main looper's clock 11 minutes ahead, so a one-minute timer
            // comes due in the first pass. The sleep gives the server side time to keep the batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
            Thread.sleep(100);
        }
        // The upload waits for each reply, which comes through the main looper: let it finish.
        final boolean[] drained = new boolean[1];
        // A message posted now runs after the upload work already queued on the same handler, so
        // its flag marks the end of that upload.
        repoHandler.post(() -> drained[0] = true);
        waitFor("the end of the upload", () -> drained[0]);
    }

    /** The data entries of every batch, each batch's list apart. */
    private static List<JSONArray> batches() throws Exception {
        List<JSONArray> batches = new ArrayList<>();
        JSONArray kept = kept("ads_reports");
        for (int i = 0; i < kept.length(); i++) {
            JSONObject batch = kept.getJSONObject(i);
            // Every kept batch must be marked gzip; its data array holds that batch's events.
            assertTrue(batch.getBoolean("gzip"));
            batches.add(batch.getJSONArray("data"));
        }
        return batches;
    }

    @Test
    public void loadEventsReachTheServerInAGzipBatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        final List<Object> ads = new ArrayList<>();
        HKNativeAd ad = HKNativeAd.newInstance(app, "YOUR_HAWK_AD_UNIT_ID");
        ad.setNativeAdListener(new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded(Object nativeAd) {
                ads.add(nativeAd);
            }

            @Override
            public void onNativeAdFailed(int errorCode) {
                ads.add(errorCode);
            }

            @Override
            public void onAdClick() {
            }
        });
        ad.loadAd();
        waitFor("the ad", () -> !ads.isEmpty());
        uploadUntil("the load events", () -> {
            String all = batches().toString();
            // The load events count as arrived once the request event, the success event and the
            // unit id all appear somewhere in the kept batches.
            return all.contains("POLY_REQUEST") && all.contains("POLY_LOAD_SUCC") && all.contains("YOUR_HAWK_AD_UNIT_ID");
        });
        JSONObject batch = kept("ads_reports").getJSONObject(0);
        // The batch carries the app key from the SDK's start.
        assertEquals("YOUR_APP_KEY", batch.getString("appkey"));
    }

    /** A batch carries up to 50 events (it stopped at 49). */
    @Test
    public void batchesCarryFiftyEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        for (int i = 0; i < 60; i++) {
            // Each of the 60 events has its own space id, batch-unit-0 to batch-unit-59, so they
            // can be counted on the server.
            EventTrace.getInstance(app).repoEvent(new RepoRequest(1, "batch-unit-" + i, "x", "s", 4, true));
        }
        uploadUntil("the 60 events", () -> {
            int seen = 0;
            for (JSONArray data : batches()) {
                for (int i = 0; i < data.length(); i++) {
                    seen += data.getJSONObject(i).optString("spaceId").startsWith("batch-unit-") ? 1 : 0;
                }
            }
            // Exactly 60 are needed: an event sent twice would push the count past 60, and the
            // wait would time out.
            return seen == 60;
        });
        int largest = 0;
        for (JSONArray data : batches()) {
            largest = Math.max(largest, data.length());
        }
        // The largest kept batch must hold exactly 50 entries, for example 60 events sent as 50
        // and 10.
        assertEquals(50, largest);
    }

    /** A new app version without a bundled config fetches it, with no false "failed" config report. */
    @Test
    public void newVersionWithoutDefaultConfigReportsOnlyTheFetch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        final List<Integer> configCodes = new ArrayList<>();
        // The listener collects the code of every config report the SDK gives while starting.
        HkMobileAds.registerDataListener(new HkMobileAds.DataListener() {
            @Override
            public void onCallback(ReportBase report) {
                if (report instanceof RepoConfig) {
                    configCodes.add(((RepoConfig) report).getConfigCode());
                }
            }
        });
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
        }, null, 2, HawkAdManager.APP_ID, HawkAdManager.UNIT_IDS);
        waitFor("the config", () -> done[0]);
        // Only one config report is expected, the fetch's code 1; a false failure report would add
        // a second code.
        assertEquals("[1]", configCodes.toString());
    }

    /** With no saved config, a config server error with a plain body fails the start with 10006. */
    @Test
    public void configErrorWithAPlainBodyFailsTheStart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        // The saved config is cleared, so the start cannot fall back on it and depends on the
        // server's reply.
        app.getSharedPreferences("adSdk", 0).edit().clear().commit();
        final List<Integer> failures = new ArrayList<>();
        String server = StubServer.start();
        // The property is pointed at the server's /gone path. The finally block restores the base
        // URL, so later tests and StubServer.start see the right one.
        System.setProperty(StubServer.PROPERTY, server + "/gone");
        try {
            HkMobileAds.initialize(app, new HkMobileAds.InitListener() {
                @Override
                public void onInitSuccess() {
                    fail("started without a config");
                }

                @Override
                public void onInitFail(int errorCode) {
                    failures.add(errorCode);
                }
            }, HawkAdManager.APP_ID, HawkAdManager.UNIT_IDS);
            waitFor("the failure", () -> !failures.isEmpty());
        } finally {
            System.setProperty(StubServer.PROPERTY, server);
        }
        // The plain-body error ends the start with 10006, given once.
        assertEquals("[10006]", failures.toString());
    }
}
