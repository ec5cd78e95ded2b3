/*
 * asyncGetGAId starts a thread that binds to the identifier service by action and package, takes
 * the binder from a GooglePlayServiceConnection, and reads the id through AdvertisingIdProxy,
 * which writes its Parcels by hand. The result lands in mGAId, which getGAId returns. The helper
 * is a singleton holding the application context.
 */
package com.zalvilor.android.adsdk.ads.mediation;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalvilor.android.adsdk.ads.util.L;

/**
 * Reads the advertising id by binding to Google Play services' identifier service directly, for
 * when the client library can't be used.
 */
public class AdvertisingIdHelper {
    private static AdvertisingIdHelper sInstance;
    private final Context mContext;
    /**
     * Volatile so the id written on the worker thread is seen by callers of getGAId; it also stays
     * empty when binding fails, the service returns null or any step throws.
     */
    private volatile String mGAId = "";

    public static synchronized AdvertisingIdHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdvertisingIdHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private AdvertisingIdHelper(Context context) {
        mContext = context;
    }

    /** The id read so far ("" until a read has finished). */
    public String getGAId() {
        return mGAId;
    }

    /** Reads the id on a thread of its own. */
    public void asyncGetGAId() {
        // Each call starts its own thread, so the bind and the binder call run off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GooglePlayServiceConnection connection = new GooglePlayServiceConnection();
                Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                intent.setPackage("com.google.android.gms");
                try {
                    if (mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        String id = new AdvertisingIdProxy(connection.getConnectedBinder()).getId();
                        mGAId = id == null ? "" : id;
                    }
                } catch (Exception e) {
                    L.e(e);
                } finally {
                    // Unbinding runs even when bindService returned false or the read threw, and
                    // any exception from it is swallowed.
                    try {
                        mContext.unbindService(connection);
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    /** The identifier service's interface over its binder. */
    private static class AdvertisingIdProxy implements AdvertisingIdInterface {
        private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
        private final IBinder mBinder;

        AdvertisingIdProxy(IBinder binder) {
            mBinder = binder;
        }

        @Override
        public IBinder asBinder() {
            return mBinder;
        }

        @Override
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token goes first so the service accepts the call; readException
                // rethrows a failure the service wrote into the reply before its string is read,
                // and both parcels are recycled either way.
                data.writeInterfaceToken(DESCRIPTOR);
                mBinder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean isLimitAdTrackingEnabled(boolean value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The flag is sent as an int, 1 or 0, and any non-zero reply int counts as true.
                data.writeInt(value ? 1 : 0);
                mBinder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
