/*
 * Tests WinkRequest built over a DownloadInfo in two ways. The first checks which DownloadState
 * each stored integer state is rebuilt as. The others check how the timing marks feed the info's
 * Tracer speeds and used time. The request helper gives each test a fresh info with a fixed key,
 * and the timing tests call the marks in the order start, connect, then stop or complete.
 */
package com.briteria.wink.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The request's rules the engine rests on: stored states rebuilt, speeds measured. */
public class WinkRequestTest {

    /**
     * Builds a request over a new DownloadInfo holding the given stored state; the first
     * constructor argument is passed as null in every test here.
     */
    private static WinkRequest request(int storedState) {
        DownloadInfo info = new DownloadInfo();
        info.setKey("k");
        info.setDownloadState(storedState);
        return new WinkRequest(null, info);
    }

    /**
     * Stored states 1, 2 and 3 all come back as paused, so a request that was running when stored
     * does not resume as running on rebuild; 0, 4, 5 and -1 keep their own states.
     */
    @Test
    public void storedStatesComeBackRunningOnesAsPausedCompletedAsCompleted() {
        assertEquals(DownloadState.intialized, request(0).getState());
        assertEquals(DownloadState.paused, request(1).getState());
        assertEquals(DownloadState.paused, request(2).getState());
        assertEquals(DownloadState.paused, request(3).getState());
        assertEquals(DownloadState.stopped, request(4).getState());
        assertEquals(DownloadState.completed, request(5).getState());
        assertEquals(DownloadState.deleted, request(-1).getState());
    }

    @Test
    public void speedIsMeasuredFromTheConnection() throws Exception {
        WinkRequest request = request(1);
        request.markStarted();
        request.stat.markConnected();
        // The sleep puts at least 50 ms between connecting and stopping. 50,000 bytes over 50 ms
        // is 1,000,000 per second, so the speed stays within the bound asserted below.
        Thread.sleep(50);
        request.addDownloaded(50_000);
        request.getDownloadInfo().setDownloadedSizeInBytes(50_000);
        request.markStopped();
        Tracer tracer = request.getDownloadInfo().getTracer();
        assertTrue(tracer.getCurrentSpeed() > 0);
        assertTrue(tracer.getCurrentSpeed() <= 1_000_000);
        // After a single measured interval, the current speed is also the highest seen, so the two
        // must be equal.
        assertEquals(tracer.getCurrentSpeed(), tracer.getMaxSpeed());
        assertTrue(tracer.getAvgSpeed() > 0);
    }

    @Test
    public void usedTimeCountsFromTheStartConnectingIncluded() {
        WinkRequest request = request(1);
        request.markStarted();
        // Moving startTime back 3000 ms before markConnected makes connecting take three seconds.
        // The expected used time of 3 shows the time is counted in whole seconds from the start,
        // not from the connection.
        request.stat.startTime -= 3000; // three seconds spent connecting
        request.stat.markConnected();
        request.markCompleted(0);
        assertEquals(3, request.getDownloadInfo().getTracer().getUsedTime());
    }
}
