package com.briteria.wink.util;

import android.content.Context;

/**
 * How the download engine learns the network state (the app gives WinkNetworkSensor).
 */
public interface NetworkSensor {

    /**
     * Same order as com.briteria.framework.network.NetworkHelper.NetworkStatus: mapped by ordinal.
     */
    enum NetworkStatus {
        NetworkNotReachable,
        NetworkReachableViaWiFi,
        NetworkReachableViaWWAN
    }

    interface Callback {
        void onNetworkStatusChanged(NetworkStatus status);
    }

    void startMonitoringWithCallback(Context context, Callback callback);

    void stopMonitoring(Context context);

    NetworkStatus getNetworkStatus();
}
