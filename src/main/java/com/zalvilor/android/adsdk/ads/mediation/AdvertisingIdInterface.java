/*
 * Declares a Binder interface whose two remote calls return an ID string and a boolean flag.
 */
package com.zalvilor.android.adsdk.ads.mediation;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    String getId() throws RemoteException;
    boolean isLimitAdTrackingEnabled(boolean value) throws RemoteException;
}
