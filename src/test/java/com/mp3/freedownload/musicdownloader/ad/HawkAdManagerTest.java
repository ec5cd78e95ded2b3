/*
 * Tests the app's ad layer on top of the SDK. HawkAdManager's saved placement config decides which
 * placements may load, and loadNativeAd reports each result to a NativeAdCallback that this class
 * records as bean and code pairs. AdCache can serve a stored ad, and NativeViewBuild draws a
 * loaded one. The stub server is started once for the class, startSdk waits for the SDK's config
 * before ads are requested, and kept reads what the server received.
 */
package com.mp3.freedownload.musicdownloader.ad;

import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.kept;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.settle;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.startSdk;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.zalvilor.android.adsdk.ads.HkMobileAds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's ad placements, from the SDK start in MusicApplication to the drawn ad. */
@RunWith(RobolectricTestRunner.class)
public class HawkAdManagerTest {
    /**
     * Each callback is stored as a pair: index 0 is the HawkAdBean, or null on failure, and index
     * 1 is the result code.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final NativeAdCallback callback = new NativeAdCallback() {
        @Override
        public void onResult(HawkAdBean bean, int code) {
            results.add(new Object[]{bean, code});
        }
    };

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void sdkInitialisesFromItsConfigServerAtTheAppStart() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        // The last config request kept by the server must carry the app id and every unit id,
        // joined by commas.
        JSONArray requests = kept("ads_config_requests");
        JSONObject last = requests.getJSONObject(requests.length() - 1);
        assertEquals(HawkAdManager.APP_ID, last.getString("appId"));
        assertEquals(String.join(",", HawkAdManager.UNIT_IDS), last.getString("spaceId"));
        // The SDK saves the fetched units as JSON under space, and the house ad address under
        // getadUrl, in the adSdk preferences.
        String space = app.getSharedPreferences("adSdk", 0).getString("space", "");
        assertTrue(space, new JSONObject(space).has("YOUR_HAWK_AD_UNIT_ID"));
        assertEquals(StubServer.start() + "/ads/default",
                app.getSharedPreferences("adSdk", 0).getString("getadUrl", ""));
    }

    @Test
    public void allowedPlacementGetsAnAdThatNativeViewBuildDraws_disallowedGetsNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        HawkAdManager manager = HawkAdManager.getInstance();
        // The config maps placement names to booleans. A placement missing from it, like personal,
        // is refused just like one set to false.
        manager.saveConfig(app, "{\"search\":true,\"local\":false}");
        assertTrue(manager.isAdAllowed(app, "search"));
        assertFalse(manager.isAdAllowed(app, "local"));
        assertFalse(manager.isAdAllowed(app, "personal"));

        manager.loadNativeAd(app, "YOUR_AD_UNIT_ID", "search", callback);
        waitFor("the search ad", () -> !results.isEmpty());
        HawkAdBean bean = (HawkAdBean) results.get(0)[0];
        assertEquals(AdErrorCode.SUCCESS, results.get(0)[1]);
        View view = NativeViewBuild.build(app, bean.getAd(), "YOUR_AD_UNIT_ID", "search");
        assertNotNull("drawn: " + bean.getAd(), view);
        String title = ((TextView) view.findViewById(R.id.ad_title)).getText().toString();
        // The stub network's title ends with the unit id, so the drawn ad is tied to the requested
        // unit.
        assertTrue(title, title.endsWith("-YOUR_AD_UNIT_ID"));

        // A click on the drawn ad goes to its network, which the SDK reports at once.
        view.findViewById(R.id.ad_btn_click).performClick();
        waitFor("the click report", () -> kept("ads_reports").toString().contains("POLY_CLICK"));

        results.clear();
        manager.loadNativeAd(app, "YOUR_AD_PLACEMENT_ID", "local", callback);
        // A refused placement never calls back, so the looper is pumped for 1.5 s and the list
        // must stay empty.
        settle(1500);
        assertTrue(results.isEmpty());
    }

    @Test
    public void adCachedWhileHiddenIsServedOnTheNextLoad_notOnceShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HawkAdManager.getInstance().saveConfig(app, "{\"download\":true}");
        HawkAdBean hidden = new HawkAdBean("download", new Object(), System.currentTimeMillis());
        // The cached bean has no show start time yet, which lets the next load take it from the
        // cache.
        AdCache.getInstance().put(hidden);
        HawkAdManager.getInstance().loadNativeAd(app, "YOUR_AD_PLACEMENT_ID", "download", callback);
        waitFor("the cached ad", () -> !results.isEmpty());
        // The very same object comes back, so the cache served it rather than the SDK loading a
        // new ad.
        assertSame(hidden, results.get(0)[0]);
        assertEquals(AdErrorCode.SUCCESS, results.get(0)[1]);

        // Once the ad has a show start time, putting it back leaves nothing that take can return,
        // so a shown ad is not served again.
        hidden.setStartShowTime(System.currentTimeMillis());
        AdCache.getInstance().put(hidden);
        assertNull(AdCache.getInstance().take("download"));
    }

    @Test
    public void unitMissingFromTheConfigFailsWithItsCode_noConfigYetRetries() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        HawkAdManager.getInstance().saveConfig(app, "{\"settings\":true}");
        HawkAdManager.getInstance().loadNativeAd(app, "UNKNOWN_UNIT", "settings", callback);
        waitFor("the failure", () -> !results.isEmpty());
        assertNull(results.get(0)[0]);
        // A unit absent from the saved config fails with code 11 and a null bean.
        assertEquals(11, results.get(0)[1]);
        assertEquals("unknown_unit", AdErrorCode.getName(11));

        // Without a config yet (the SDK's code 10) the placement is to retry later.
        results.clear();
        // Removing only the saved space entry leaves the SDK with no unit config for the next
        // load.
        app.getSharedPreferences("adSdk", 0).edit().remove("space").commit();
        HawkAdManager.getInstance().loadNativeAd(app, "YOUR_HAWK_AD_UNIT_ID", "settings", callback);
        waitFor("the failure", () -> !results.isEmpty());
        assertEquals(AdErrorCode.RETRY, results.get(0)[1]);
    }
}
