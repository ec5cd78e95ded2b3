package com.ralsadex.mibc.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mp3.freedownload.musicdownloader.StubServer;
import com.ralsadex.faext.FAStats;
import com.ralsadex.mibc.library.push.fcmwrapper.FirebaseMessagingServiceWrapper;
import com.ralsadex.mibc.library.utils.PushUtils;
import com.ralsadex.mibc.library.view.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static com.ralsadex.mibc.library.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The push library's start from the Application, token registration, activity stats, analytics and remote config. */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest {

    /**
     * The Application this test runs under, as bound by start() in setUp.
     */
    private Application app;

    /**
     * Runs once per class, so the server and the items it keeps outlive single tests; later tests
     * compare counts rather than absolute totals for that reason.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Rebinds the library to this test's Application; without it the library would still hold the
     * previous test's context, handler and network hooks.
     */
    @Before
    public void setUp() throws Exception {
        app = start();
    }

    @Test
    public void startInitsFirebaseHooksAndSyncsOptions() throws Exception {
        // Identity, not equality: it proves start() rebound the library to this test's Application
        // rather than leaving a stale one.
        assertSame(app, TclPusher.getContext());
        // the default Firebase app comes from the google-services values
        assertEquals("YOUR_GOOGLE_APP_ID",
                PreferenceManager.getDefaultSharedPreferences(app).getString(TclPusher.firebaseAppIdKey, null));
        // the screen hook reports startup through the app's stat handler to both analytics
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Drains the main looper so the broadcast receiver and the stat handler run before the
        // events are read.
        idle();
        // The screen hook's startup event carries sbhy=20, while a foreground return carries
        // sbhy=10 (see foregroundReportsActivityEveryTime).
        assertTrue(events("FA", "t_device_activity").get(0).contains("sbhy=20"));
        assertEquals(1, events("MobclickAgent", "t_device_activity").size());
        // the push project's options arrive from the push server for the next start
        FirebaseOptions options = null;
        // The options are saved only after the server answers, so this polls up to 200 × 50 ms =
        // 10 s; options stays null if they never arrive.
        for (int i = 0; i < 200 && options == null; i++) {
            Thread.sleep(50);
            options = PushUtils.getFirebaseOptions(app);
        }
        assertNotNull(options);
        // This id comes from the stub server, unlike the google-services id asserted above, so the
        // synced options are distinct from the default app's.
        assertEquals("1:000000000000:android:stub0push0app", options.getApplicationId());
    }

    @Test
    public void newTokenReachesServerWithDeviceFields() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        // setupService gives a created service; onNewToken is then called directly, as FCM would
        // call it.
        Robolectric.setupService(FirebaseMessagingServiceWrapper.class).onNewToken(token);
        // Matches by token, so registrations kept by earlier tests are not counted.
        List<JSONObject> found = awaitKept("push_register", "tok", token);
        assertEquals(1, found.size());
        JSONObject reg = found.get(0);
        assertEquals("YOUR_GOOGLE_APP_ID", reg.getString("apd"));
        assertEquals(2, reg.getInt("prcn"));
        assertEquals("v7.0.0.0.0325.1", reg.getString("sdv"));
        // Only presence is checked for these device fields, not their values.
        for (String key : new String[]{"ud", "m", "l", "o", "osv", "hw", "b"}) {
            assertTrue(key, reg.has(key));
        }
    }

    @Test
    public void localeChangeRegistersTheSyncedProjectsToken() throws Exception {
        // Registration below needs the synced project's sender id; without this wait options could
        // be null and the getToken call would throw.
        FirebaseOptions options = null;
        for (int i = 0; i < 200 && options == null; i++) {
            Thread.sleep(50);
            options = PushUtils.getFirebaseOptions(app);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        // Asks for the token of the synced sender id with the "FCM" scope, which is what the
        // locale hook is expected to register.
        String token = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");
        List<JSONObject> found = awaitKept("push_register", "tok", token);
        assertFalse(found.isEmpty());
        // The registration names the synced project's app id, not the default YOUR_GOOGLE_APP_ID.
        assertEquals(options.getApplicationId(), found.get(0).getString("apd"));
    }

    @Test
    public void emptyTokenIsNotRegistered() throws Exception {
        FirebaseMessagingServiceWrapper service = Robolectric.setupService(FirebaseMessagingServiceWrapper.class);
        // The count is taken first because the server keeps registrations from all earlier tests
        // in this class.
        int before = kept("push_register").length();
        service.onNewToken("");
        // one worker thread: once the next token is kept, the empty one would have been sent
        String token = "after-empty-" + System.nanoTime();
        service.onNewToken(token);
        assertEquals(1, awaitKept("push_register", "tok", token).size());
        // Exactly one new item: the later token; had the empty token been sent, the count would be
        // before + 2.
        assertEquals(before + 1, kept("push_register").length());
    }

    @Test
    public void networkHookReportsWhenNetworkComesBackNotWhenItDrops() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnected first: a lost network must log nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(events("FA", "t_device_activity").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // startup is reported at most once a day, however many hooks see the network come back
        assertEquals(1, events("FA", "t_device_activity").size());
        assertTrue(events("FA", "t_device_activity").get(0).contains("sbhy=20"));
    }

    @Test
    public void foregroundReportsActivityEveryTime() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", "http://127.0.0.1/page");
        // setup() runs create, start and resume, so the activity reaches the foreground once here.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebView web = controller.get().findViewById(R.id.push_web_view);
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        // Going through pause and stop and then start again brings the activity back to the
        // foreground a second time.
        controller.pause().stop();
        controller.start();
        List<String> active = events("FA", "t_device_activity");
        // Two events for the two times the activity reached the foreground; the second carries the
        // foreground marker sbhy=10.
        assertEquals(2, active.size());
        assertTrue(active.get(1).contains("sbhy=10"));
    }

    @Test
    public void faStatsLogsEventsWithParams() {
        Bundle params = new Bundle();
        params.putString("word", "abc");
        FAStats.logEvent2("search", params);
        assertEquals("event: search {word=abc}", events("FA", "search").get(0));
        // Logging is switched back on before the assert, so a failure cannot leave FAStats' static
        // flag off for later tests.
        FAStats.setEventLoggingEnabled(false);
        FAStats.logEvent2("search", params);
        FAStats.setEventLoggingEnabled(true);
        assertEquals(1, events("FA", "search").size());
    }

    @Test
    public void remoteConfigFetchGivesTheServersValues() throws Exception {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Applied before the fetch so that it uses these settings.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(720L).build());
        Task<Boolean> task = remoteConfig.fetchAndActivate();
        // Waits up to 10 s; an unfinished task is not successful, so a timeout fails the next
        // assert.
        for (int i = 0; i < 200 && !task.isComplete(); i++) Thread.sleep(50);
        assertTrue(task.isSuccessful());
        // These values are the ones served by StubServer, not in-app defaults.
        assertEquals("stub-soundcloud-client-id", remoteConfig.getString("sc_id"));
        assertEquals("{\"platform\":\"3;5;1\",\"enable\":1}", remoteConfig.getString("music_platforms"));
        assertTrue(remoteConfig.getBoolean("music_ad_downloading"));
        assertFalse(remoteConfig.getBoolean("music_ad_personal"));
    }
}
