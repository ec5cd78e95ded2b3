/*
 * Tracks connectivity for the app through one shared object. getNetworkStatus reads the active
 * network from ConnectivityManager each time it is asked. init stores the application context and
 * registers a broadcast receiver. On each connectivity broadcast the receiver recomputes the
 * status and passes it to every registered inductor, but only when it differs from the last status
 * seen. Without init there is no context, so every query reports NetworkNotReachable.
 */
package com.briteria.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one view of the network: the current status, and the inductors told when it changes
 * (on the main thread, from the connectivity broadcast registered by init).
 */
public final class NetworkHelper {

    /**
     * The order is shared with com.briteria.wink.util.NetworkSensor.NetworkStatus, which is mapped
     * from this one by ordinal.
     */
    public enum NetworkStatus {
        NetworkNotReachable,
        NetworkReachableViaWiFi,
        NetworkReachableViaWWAN
    }

    public interface NetworkInductor {
        void onNetworkChanged(NetworkStatus status);
    }

    private static final NetworkHelper INSTANCE = new NetworkHelper();

    /**
     * Copy-on-write, so the receiver can walk the list while inductors register or unregister,
     * even from inside onNetworkChanged, without a ConcurrentModificationException.
     */
    private final List<NetworkInductor> inductors = new CopyOnWriteArrayList<>();
    private Context context;
    private NetworkStatus lastStatus;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            NetworkStatus status = getNetworkStatus();
            // Several broadcasts can arrive that resolve to the same status; comparing with
            // lastStatus keeps inductors from being told about a change that is not one.
            if (status == lastStatus) {
                return;
            }
            lastStatus = status;
            for (NetworkInductor inductor : inductors) {
                inductor.onNetworkChanged(status);
            }
        }
    };

    private NetworkHelper() {
    }

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Registers for connectivity changes; later calls with the same application do nothing.
     */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (this.context == appContext) {
            return;
        }
        this.context = appContext;
        // Seeded before registering, so the first broadcast is compared with the real starting
        // status; a null seed would make any first broadcast count as a change.
        lastStatus = getNetworkStatus();
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void registerNetworkInductor(NetworkInductor inductor) {
        // The contains check, which uses equals, keeps one inductor from being called twice for
        // the same change.
        if (inductor != null && !inductors.contains(inductor)) {
            inductors.add(inductor);
        }
    }

    public void unregisterNetworkInductor(NetworkInductor inductor) {
        inductors.remove(inductor);
    }

    public boolean isNetworkAvailable() {
        return getNetworkStatus() != NetworkStatus.NetworkNotReachable;
    }

    public boolean isWifiConnected() {
        return getNetworkStatus() == NetworkStatus.NetworkReachableViaWiFi;
    }

    /**
     * NetworkNotReachable before init.
     */
    public NetworkStatus getNetworkStatus() {
        Context ctx = context;
        if (ctx == null) {
            return NetworkStatus.NetworkNotReachable;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NetworkNotReachable;
        }
        // Any connected type other than TYPE_WIFI, such as mobile or ethernet, is reported as
        // WWAN.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkStatus.NetworkReachableViaWiFi;
        }
        return NetworkStatus.NetworkReachableViaWWAN;
    }
}
