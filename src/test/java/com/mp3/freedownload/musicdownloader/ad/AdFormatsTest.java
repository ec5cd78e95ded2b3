/*
 * Exercises the ad SDK's formats against the stub server, which is started once for the class:
 * native, pooled native, banner, interstitial, rewarded video and house native ads. Each test
 * first has the SDK configured through AdTestSupport, with startSdk for the app's units or
 * initWith for test units. It then loads an ad with a listener from this class, which records
 * callbacks in events and loaded native ads in ads. waitFor pumps the main looper until those
 * lists show an outcome, and the assertions compare the recorded callbacks and their order.
 */
package com.mp3.freedownload.musicdownloader.ad;

import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.firstText;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.initWith;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.startSdk;
import static com.mp3.freedownload.musicdownloader.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.zalvilor.android.adsdk.ads.DefaultNativeAd;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HKRewardVedioAd;
import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdPool;
import com.zalvilor.android.adsdk.ads.HkAdRequest;
import com.zalvilor.android.adsdk.ads.HkBaseAdView;
import com.zalvilor.android.adsdk.ads.HkInterstitialAd;
import com.zalvilor.android.adsdk.ads.HkPoolNativeAd;
import com.zalvilor.android.adsdk.ads.RewardVedioAdListener;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.zalvilor.android.adsdk.ads.view.InterstitialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The SDK's ad formats against the stand-in networks and servers. */
@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest {
    /**
     * Callback names in arrival order. JUnit makes a new instance per test, so each test starts
     * with an empty list, and assertions compare its text, for example "[loaded, showed]".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Native ad objects passed to onNativeAdLoaded; failures go to events instead, so a wait can
     * end on either list.
     */
    private final List<Object> ads = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * A loaded ad goes to ads, and a failure is recorded as "failed <code>" in events, so a test
     * can tell the two outcomes apart.
     */
    private HkNativeAdListener nativeListener() {
        return new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded(Object nativeAd) {
                ads.add(nativeAd);
            }

            @Override
            public void onNativeAdFailed(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }
        };
    }

    /**
     * Records each banner or interstitial callback by name, so a test can assert both which
     * callbacks came and their order.
     */
    private HkAdListener adListener() {
        return new HkAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailedLoad(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onAdShowed() {
                events.add("showed");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        };
    }

    @Test
    public void parallelUnitGivesTheFirstNetworkAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both units' config is fetched in one initWith call, so both exist before either load
        // starts.
        initWith(app, "pairunit", "pairnowait");
        HKNativeAd ad = HKNativeAd.newInstance(app, "pairunit");
        ad.setNativeAdListener(nativeListener());
        ad.loadAd(new HawkAdRequest());
        // a unit whose config gives no wait time waits the default time for its platforms
        HKNativeAd noWait = HKNativeAd.newInstance(app, "pairnowait");
        noWait.setNativeAdListener(nativeListener());
        noWait.loadAd(new HawkAdRequest());
        // The wait ends when both ads have arrived or on the first failure, so a failure shows up
        // in the assertion below rather than as a timeout.
        waitFor("the parallel ads", () -> ads.size() == 2 || !events.isEmpty());
        assertEquals("[]", events.toString());
        assertTrue(ad.isLoaded());
        // NativeViewBuild must be able to draw the loaded ad for the personal placement.
        assertNotNull(NativeViewBuild.build(app, ad.getAd(), "pairunit", "personal"));
    }

    /** The pool's Facebook ids load only with the hawk unit in their extras. */
    @Test
    public void facebookPoolFillsAndServesItsAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        initWith(app, "fbpool");
        // power is asked to fill the pool's unit; the ads it loads arrive later, which is why the
        // loop below retries.
        new HkAdPool(app).power(new HawkAdRequest(), "fbpool");
        long end = System.currentTimeMillis() + 15000;
        // Loads are retried every round, about every 200 ms, for up to 15 s until one returns an
        // ad. events is cleared each round, so the wait sees only this round's failure and the
        // message below shows the last answers.
        while (ads.isEmpty() && System.currentTimeMillis() < end) {
            events.clear();
            HkPoolNativeAd poolAd = new HkPoolNativeAd("fbpool");
            poolAd.setNativeAdListener(nativeListener());
            poolAd.loadAd();
            waitFor("the pool's answer", () -> !ads.isEmpty() || !events.isEmpty());
            Thread.sleep(200);
        }
        assertFalse("pool answers: " + events, ads.isEmpty());
        // The pool must hand back the network's own NativeAd object, not a wrapper.
        assertTrue(ads.get(0) instanceof com.facebook.ads.NativeAd);
        View view = NativeViewBuild.build(app, ads.get(0), "fbpool", "suggesting");
        // The expected title is built from the pool unit name, so it shows the ad came from this
        // unit.
        assertEquals("Facebook ad fb-fbpool", ((TextView) view.findViewById(R.id.ad_title)).getText().toString());
    }

    @Test
    public void bannerLoadsIntoItsViewAndReportsClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        startSdk(activity.getApplication());
        HkBaseAdView banner = new HkBaseAdView(activity, "YOUR_HAWK_AD_UNIT_ID", "BANNER");
        banner.setAdListner(adListener());
        banner.loadAd(new HkAdRequest());
        // The wait ends on the first callback, yet loaded and showed must both be there by then,
        // in that order.
        waitFor("the banner", () -> !events.isEmpty());
        assertEquals("[loaded, showed]", events.toString());
        // firstText walks the banner's view tree to the ad's face; its text must mention banner.
        TextView face = firstText(banner);
        assertTrue(face.getText().toString(), face.getText().toString().contains("banner"));
        // A click on the face must reach onAdClicked, which the next wait checks.
        face.performClick();
        waitFor("the click", () -> events.contains("clicked"));
        banner.destory();
    }

    /** A banner unit whose only platform is a server one fails, and fails again on its refresh. */
    @Test
    public void serverOnlyBannerFailsOnLoadAndOnRefresh() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only this unit's config is fetched, so the banner sees the unit as having just a server
        // platform.
        initWith(activity.getApplication(), "serverbanner");
        HkBaseAdView banner = new HkBaseAdView(activity, "serverbanner", "BANNER");
        banner.setAdListner(adListener());
        banner.loadAd(new HkAdRequest());
        waitFor("the failure", () -> !events.isEmpty());
        // The load fails with code 20, reported once.
        assertEquals("[failed 20]", events.toString());
        events.clear();
        // Moving the main looper's clock 61 seconds ahead runs the banner's refresh, which must
        // fail the same way. events was cleared, so only the refresh's callback is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("the refresh's failure", () -> !events.isEmpty());
        assertEquals("[failed 20]", events.toString());
        banner.destory();
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        startSdk(activity.getApplication());
        HkInterstitialAd interstitial = new HkInterstitialAd(activity);
        interstitial.setAdUnitId("YOUR_HAWK_AD_UNIT_ID");
        interstitial.setAdListner(adListener());
        interstitial.loadAd(new HkAdRequest());
        // show is called only once isLoaded holds.
        waitFor("the interstitial", () -> interstitial.isLoaded());
        assertTrue(interstitial.show());
        waitFor("the show", () -> events.contains("showed"));
        // The shown ad is Robolectric's latest dialog; dismissing it must bring onAdClosed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        waitFor("the close", () -> events.contains("closed"));
        // The whole sequence, in order, with no failure or click in between.
        assertEquals("[loaded, showed, closed]", events.toString());
    }

    /** A server (port type 2) interstitial loads its page and shows it in its dialog. */
    @Test
    public void serverInterstitialShowsItsPageInTheDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initWith(activity.getApplication(), "serverinter");
        HkInterstitialAd interstitial = new HkInterstitialAd(activity);
        interstitial.setAdUnitId("serverinter");
        interstitial.setAdListner(adListener());
        interstitial.loadAd(new HkAdRequest());
        waitFor("the server interstitial", () -> interstitial.isLoaded());
        assertTrue(interstitial.show());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A server interstitial must be shown in the SDK's own InterstitialDialog.
        assertTrue(dialog instanceof InterstitialDialog);
        // onAdShowed may come after show returns, so it is waited for.
        waitFor("the show", () -> events.contains("showed"));
        assertTrue(dialog.isShowing());
        // No closed entry is expected, since the dialog is still open.
        assertEquals("[loaded, showed]", events.toString());
    }

    /**
     * Records the rewarded video's callbacks by name, in the same events list the other listeners
     * use.
     */
    private RewardVedioAdListener rewardListener() {
        return new RewardVedioAdListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onRewardedVideoCompleted() {
                events.add("rewarded");
            }

            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailedLoad(int errorCode) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }
        };
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        HKRewardVedioAd video = new HKRewardVedioAd(app, "YOUR_HAWK_AD_UNIT_ID");
        video.setAdListener(rewardListener());
        video.loadAd();
        // Any first callback ends the wait; isAdLoaded then shows it was a load and not a failure.
        waitFor("the video", () -> !events.isEmpty());
        assertTrue(video.isAdLoaded());
        video.show();
        // This is asserted right after show, with no wait, so the show, reward and close callbacks
        // must all arrive within show.
        assertEquals("[loaded, show, rewarded, closed]", events.toString());
    }

    /** A load made before the config is stored fails; the next load, after it arrives, loads. */
    @Test
    public void adsLoadOnceTheConfigArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        // Clearing the adSdk preferences drops the saved config, so the first two loads run with
        // no config.
        app.getSharedPreferences("adSdk", 0).edit().clear().commit();
        HKRewardVedioAd video = new HKRewardVedioAd(app, "admobunit");
        video.setAdListener(rewardListener());
        HKNativeAd ad = HKNativeAd.newInstance(app, "admobunit");
        ad.setNativeAdListener(nativeListener());
        video.loadAd();
        ad.loadAd(new HawkAdRequest());
        waitFor("both failures", () -> events.size() == 2);
        // Both formats fail with code 10 while no config is stored.
        assertEquals("[failed 10, failed 10]", events.toString());
        // initWith fetches and saves this unit's config before the second pair of loads.
        initWith(app, "admobunit");
        events.clear();
        video.loadAd();
        ad.loadAd(new HawkAdRequest());
        // The wait counts answers from both lists, because the video reports through events and
        // the native ad through ads. So only "[loaded]" appears in events.
        waitFor("both answers", () -> events.size() + ads.size() == 2);
        assertEquals("[loaded]", events.toString());
    }

    /**
     * House ads come from the config's getadUrl (the request went to "" before), and reach the
     * listener of the ad that loads, though another house ad set its listener later.
     */
    @Test
    public void houseAdLoadsFromTheConfiguredUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startSdk(app);
        // A second DefaultNativeAd for the same unit sets its own listener after this one. Only
        // this first ad is loaded.
        DefaultNativeAd house = new DefaultNativeAd(app, "YOUR_HAWK_AD_UNIT_ID");
        house.setNativeAdListener(nativeListener());
        final List<Object> other = new ArrayList<>();
        new DefaultNativeAd(app, "YOUR_HAWK_AD_UNIT_ID").setNativeAdListener(new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded(Object nativeAd) {
                other.add(nativeAd);
            }

            @Override
            public void onNativeAdFailed(int errorCode) {
                other.add(errorCode);
            }

            @Override
            public void onAdClick() {
            }
        });
        house.loadAd();
        // The wait ends on any answer to either listener, so a callback sent to the wrong listener
        // is also caught.
        waitFor("the house ad", () -> !ads.isEmpty() || !events.isEmpty() || !other.isEmpty());
        assertEquals("[]", events.toString());
        // The second ad's listener must receive nothing: neither this ad nor a failure.
        assertEquals("[]", other.toString());
        // The loaded ad's title must be the house ad's title.
        assertEquals("House ad", ((HawkNativeAd) ads.get(0)).getAdTitle());
    }
}
