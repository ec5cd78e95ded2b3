/*
 * Robolectric tests that check two things about the app's startup. First, that it installs a
 * GlobalContext as the ServiceContext singleton, together with its directory tree. Second, that
 * connectivity broadcasts reach both NetworkHelper and a WinkNetworkSensor. The network test
 * registers a callback on the sensor and repeats the same steps each time: change the shadowed
 * active network through setNetwork, broadcast CONNECTIVITY_ACTION, then idle the main looper. At
 * the end it compares the ordered statuses the callback collected, including what happens after
 * monitoring stops.
 */
package com.mp3.freedownload.musicdownloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.briteria.framework.network.NetworkHelper;
import com.briteria.wink.util.NetworkSensor;
import com.mp3.freedownload.musicdownloader.base.DirType;
import com.mp3.freedownload.musicdownloader.base.ServiceContext;
import com.mp3.freedownload.musicdownloader.wink.support.WinkNetworkSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** What MusicApplication's start gives the rest of the app. */
@RunWith(RobolectricTestRunner.class)
public class MusicApplicationTest {

    @Test
    public void startMakesGlobalContextWithItsDirectories() {
        // Robolectric has already created this Application from the manifest before the test body
        // runs, so its class shows which Application the app declares.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MusicApplication);
        ServiceContext context = ServiceContext.getInstance();
        assertTrue(context instanceof GlobalContext);
        assertSame(app, context.getContext());

        // Each DirType resolves to a File. The checks pin the root's name, place music directly
        // under root as an existing directory, and require music and video to be different paths.
        File root = ServiceContext.getDir(DirType.root);
        File music = ServiceContext.getDir(DirType.music);
        File video = ServiceContext.getDir(DirType.video);
        assertEquals("music_downloader", root.getName());
        assertTrue(music.isDirectory());
        assertEquals(root, music.getParentFile());
        assertEquals("music", music.getName());
        assertNotEquals(music, video);
        // getDirPath must agree with getDir, returning the absolute path of the same File.
        assertEquals(music.getAbsolutePath(), ServiceContext.getDirPath(DirType.music));
    }

    @Test
    public void networkChangesReachTheEngineSensorMappedByOrder() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback appends statuses in delivery order, so the final comparison checks both
        // which statuses arrived and their sequence.
        final List<NetworkSensor.NetworkStatus> seen = new ArrayList<>();
        WinkNetworkSensor sensor = new WinkNetworkSensor();
        sensor.startMonitoringWithCallback(app, new NetworkSensor.Callback() {
            @Override
            public void onNetworkStatusChanged(NetworkSensor.NetworkStatus status) {
                seen.add(status);
            }
        });

        // Receivers run on the main looper. Without the idle after each broadcast, no receiver
        // would have run yet, and the assertions would read the previous state.
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkHelper.getInstance().isWifiConnected());
        assertEquals(NetworkSensor.NetworkStatus.NetworkReachableViaWiFi, sensor.getNetworkStatus());

        // The active network is mobile but DISCONNECTED, so NetworkHelper reports no network. The
        // sensor records NetworkNotReachable for this step.
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkHelper.getInstance().isNetworkAvailable());

        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkHelper.NetworkStatus.NetworkReachableViaWWAN, NetworkHelper.getInstance().getNetworkStatus());

        // the sensor stops listening
        sensor.stopMonitoring(app);
        // This WiFi broadcast arrives after stopMonitoring, so it must not add a fourth entry to
        // seen.
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The three entries match the three broadcasts sent while monitoring: WiFi connected,
        // mobile disconnected, mobile connected.
        List<NetworkSensor.NetworkStatus> expected = new ArrayList<>();
        expected.add(NetworkSensor.NetworkStatus.NetworkReachableViaWiFi);
        expected.add(NetworkSensor.NetworkStatus.NetworkNotReachable);
        expected.add(NetworkSensor.NetworkStatus.NetworkReachableViaWWAN);
        assertEquals(expected, seen);
    }

    /**
     * Builds NetworkInfo with the detailed state and state both CONNECTED or both DISCONNECTED,
     * subtype 0 and isAvailable true, then makes it the shadow manager's active network.
     */
    private static void setNetwork(ConnectivityManager cm, int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
