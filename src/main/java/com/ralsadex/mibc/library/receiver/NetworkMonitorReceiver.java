/*
 * Logs an active event when a connectivity broadcast shows that the device has a usable network
 * again.
 */
package com.ralsadex.mibc.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralsadex.mibc.library.stat.Stats;
import com.ralsadex.mibc.library.utils.PLog;
import com.ralsadex.mibc.library.utils.PushUtils;

public class NetworkMonitorReceiver extends BroadcastReceiver {

    private static final String logTag = "NetworkMonitorReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        PLog.info(logTag, "network changed %b", noConnectivity);
        // Both checks must pass: the broadcast's no-connectivity extra, which defaults to false
        // when absent, and a live query of the current network, so nothing is logged if the query
        // reports no network.
        if (!noConnectivity && PushUtils.isNetworkAvailable(context)) {
            Stats.logActive(0);
        }

    }
}
