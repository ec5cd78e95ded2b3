/*
 * Measures one download attempt. start records the start time and size, markConnected records when
 * the connection began, addBytes counts bytes as they arrive, and finish closes the attempt with a
 * status code and final speeds. Status stays at Integer.MAX_VALUE until the attempt ends, which is
 * what isFinished tests. updateSpeed derives the speeds in bytes per second; times are kept in
 * milliseconds and the used times in whole seconds.
 */
package com.briteria.wink.request;

import android.os.Bundle;

public class WinkStat {
    //request start time
    public long startTime;
    public long connectStartTime;
    public long endTime;
    //request finish size
    public long downloadedBytes;
    public long startSize;

    public long currentSpeed;

    /**
     * Integer.MAX_VALUE means not finished; 0 means success, and any other value is a failure
     * code.
     */
    public int status = Integer.MAX_VALUE;

    public long maxSpeed;
    //request avg speed
    public long avgSpeed;
    public int usedTime;
    public int connectUsedTime;
    public int totalUsedTime;

    /**
     * Bytes counted since the last speed sample; currentSpeed is derived from it and then it is
     * reset.
     */
    private int bytesSinceSpeedUpdate;
    private long lastSpeedUpdateTime;
    public Bundle extras;

    void start(long initialSize) {
        startTime = System.currentTimeMillis();
        startSize = initialSize;
    }

    void markConnected() {
        connectStartTime = System.currentTimeMillis();
        // Whole seconds, truncated: for example, 2500 ms gives 2.
        connectUsedTime = (int) ((connectStartTime - startTime) / 1000);
        // Speeds are measured from the connection on.
        lastSpeedUpdateTime = connectStartTime;
    }

    boolean isFinished() {
        return status != Integer.MAX_VALUE;
    }

    void markSucceeded() {
        // Once finished, a later success changes nothing.
        if (isFinished()) return;
        status = 0;
        endTime = lastSpeedUpdateTime = System.currentTimeMillis();
        usedTime = (int) ((endTime - connectStartTime) / 1000);
    }

    void finishWith(int status, Bundle extras) {
        // Once finished, only the status and extras are replaced; the end time and used time are
        // kept.
        if (isFinished()) {
            this.status = status;
            this.extras = extras;
            return;
        }
        this.status = status;
        this.extras = extras;
        endTime = lastSpeedUpdateTime = System.currentTimeMillis();
        usedTime = (int) ((endTime - connectStartTime) / 1000);
    }


    synchronized void finish(int code) {
        // Without a recorded connection, finish marks one now, so connectUsedTime covers the whole
        // wait.
        if (connectStartTime == 0) markConnected();

        if (!isFinished()) {
            // Code 0 finishes as a success; any other code is stored as the failure status.
            if (code != 0) {
                finishWith(code, null);
            } else {
                markSucceeded();
            }
        } else if (status != code) {
            status = code;
        }
        // Seconds since start, including the time spent connecting.
        totalUsedTime = (int) ((System.currentTimeMillis() - startTime) / 1000);

        updateSpeed();
        // Zero turns later updateSpeed calls into no-ops, so markStopped after finish leaves the
        // final speeds unchanged.
        lastSpeedUpdateTime = 0;
    }

    synchronized void addBytes(int bytes) {
        downloadedBytes += bytes;
        bytesSinceSpeedUpdate += bytes;
        // endTime follows the latest chunk until a finish sets it again.
        endTime = System.currentTimeMillis();
    }

    /*
    * synchronized because it is also called from outside a synchronized block
    */
    public synchronized void updateSpeed() {
        // The update time is set by markConnected, markSucceeded and finishWith; before the
        // connection this call changes nothing.
        if (lastSpeedUpdateTime == 0) return; //不用更新
        long now = System.currentTimeMillis();
        // The average is taken over the time since the connection: for example, 3,000,000 bytes
        // over 6000 ms gives 500,000 bytes per second.
        long elapsedMillis = now - connectStartTime;
        if (elapsedMillis > 0) {
            avgSpeed = downloadedBytes * 1000 / elapsedMillis;
        }
        elapsedMillis = now - lastSpeedUpdateTime;
        // Two samples in the same millisecond are skipped, which avoids dividing by zero.
        if (elapsedMillis == 0) return;
        // For example, 40960 bytes since a sample taken 200 ms ago gives 204800 bytes per second.
        currentSpeed = (bytesSinceSpeedUpdate * 1000L) / elapsedMillis;

        if (currentSpeed > maxSpeed) {
            maxSpeed = currentSpeed;
        }

        lastSpeedUpdateTime = now;
        bytesSinceSpeedUpdate = 0;
    }

}
