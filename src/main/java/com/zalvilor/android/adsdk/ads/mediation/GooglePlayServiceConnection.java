/*
 * Receives the binder from a bound-service callback and hands it to another thread through a
 * blocking queue. A caller that binds with this connection then calls getConnectedBinder, which
 * waits until onServiceConnected has queued the binder.
 */
package com.zalvilor.android.adsdk.ads.mediation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GooglePlayServiceConnection implements ServiceConnection {
    boolean binderTaken = false;
    private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();

    public GooglePlayServiceConnection() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binderQueue.put(service);
        } catch (InterruptedException e) {
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    // The binder can be taken only once.
    public IBinder getConnectedBinder() throws InterruptedException {
        if(this.binderTaken) {
            throw new IllegalStateException();
        } else {
            this.binderTaken = true;
            // take blocks until onServiceConnected has put a binder, so calling this on the thread
            // that delivers that callback would wait forever.
            return this.binderQueue.take();
        }
    }
}
