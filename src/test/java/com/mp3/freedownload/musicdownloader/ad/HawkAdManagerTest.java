package com.mp3.freedownload.musicdownloader.ad;

import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.kept;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mp3.freedownload.musicdownloader.StubServer;
import com.zalvilor.android.adsdk.ads.HkMobileAds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HawkAdManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void sdkInitialisesFromItsConfigServerAtTheAppStart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        HkMobileAds.openLog();
        System.out.println("KEPT " + kept("ads_config_requests"));
        try { com.android.volley.toolbox.Volley.newRequestQueue(app); System.out.println("QUEUE OK"); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { System.out.println(com.zalvilor.android.adsdk.ads.util.Tools.getDefaultParams(app)); } catch (Throwable t) { t.printStackTrace(System.out); }
        HkMobileAds.initialize(app, new HkMobileAds.InitListener() {
            public void onInitSuccess() { System.out.println("INIT OK"); }
            public void onInitFail(int c) { System.out.println("INIT FAIL " + c); }
        }, HawkAdManager.APP_ID, HawkAdManager.UNIT_IDS);
        AdTestSupport.settle(3000);
        System.out.println("KEPT " + kept("ads_config_requests") + " prop " + System.getProperty("stub.server"));
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().contains("olley") || e.getKey().getName().contains("Thread-")) {
                System.out.println("THREAD " + e.getKey().getName());
                for (StackTraceElement el : e.getValue()) System.out.println("   " + el);
            }
        }
        waitFor("the SDK config", () -> HkMobileAds.isInitConfigSuccess(app));
        JSONArray requests = kept("ads_config_requests");
        JSONObject last = requests.getJSONObject(requests.length() - 1);
        assertEquals(HawkAdManager.APP_ID, last.getString("appId"));
        assertEquals(String.join(",", HawkAdManager.UNIT_IDS), last.getString("spaceId"));
        String space = app.getSharedPreferences("adSdk", 0).getString("space", "");
        assertTrue(space, new JSONObject(space).has("YOUR_HAWK_AD_UNIT_ID"));
    }
}
