/*
 * Connects the app's NetworkHelper to Wink's NetworkSensor. Starting monitoring initializes the
 * helper, stores Wink's callback and registers this object as an inductor; after that, each
 * onNetworkChanged converts the status and forwards it. Statuses are mapped by enum position, so
 * both NetworkStatus enums must declare matching constants in the same order.
 */
package com.mp3.freedownload.musicdownloader.wink.support;

import android.content.Context;

import com.briteria.framework.network.NetworkHelper;
import com.briteria.wink.util.NetworkSensor;

public class WinkNetworkSensor implements NetworkHelper.NetworkInductor, NetworkSensor {
    final NetworkHelper networkHelper = NetworkHelper.getInstance();
    Callback callback;

    @Override
    public void startMonitoringWithCallback(Context context, Callback callback) {
        networkHelper.init(context);
        this.callback = callback;
        networkHelper.registerNetworkInductor(this);
    }

    // Clears the callback and stops receiving network changes.
    @Override
    public void stopMonitoring(Context context) {
        this.callback = null;
        NetworkHelper.getInstance().unregisterNetworkInductor(this);
    }

    @Override
    public NetworkSensor.NetworkStatus getNetworkStatus() {
        return toSensorStatus(networkHelper.getNetworkStatus());
    }

    private NetworkSensor.NetworkStatus toSensorStatus(NetworkHelper.NetworkStatus status) {
        int value = status.ordinal();
        NetworkSensor.NetworkStatus[] values = NetworkSensor.NetworkStatus.values();
        // An ordinal past the end of Wink's enum throws an IllegalStateException instead of
        // returning a wrong status.
        if (values.length <= value) {
            throw new IllegalStateException("invalid network status");
        }
        return values[value];
    }

    @Override
    public void onNetworkChanged(NetworkHelper.NetworkStatus status) {
        // Copied to a local so that a concurrent stopMonitoring, which nulls the field, cannot
        // cause a null dereference between the check and the call.
        final Callback callback = this.callback;
        if (callback != null) {
            callback.onNetworkStatusChanged(toSensorStatus(status));
        }
    }
}
