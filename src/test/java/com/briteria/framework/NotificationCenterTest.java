/*
 * Tests NotificationCenter's two delivery modes under Robolectric through the app's own publishers
 * and subscribers. One test publishes a string topic from a worker thread; the other posts typed
 * FileChangeEvents from both threads. Each test logs what subscribers receive and advances the
 * paused main looper by hand. The assertions show that off-main publishes wait for the looper,
 * that main-thread publishes are delivered at once, and that subscriptions are read at delivery
 * time.
 */
package com.briteria.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.Subscriber;
import com.briteria.framework.notification.TopicSubscriber;
import com.mp3.freedownload.musicdownloader.platform.SearchPlatformManager;
import com.mp3.freedownload.musicdownloader.wink.FileChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Typed events and string topics, each delivered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    /**
     * A fresh list for each test, since JUnit creates a new test instance for each test method.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * join makes the worker's publish finish before the test goes on, so anything it queued is
     * already waiting on the main looper.
     */
    private static void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    @Test
    public void topicPublishedOffMainReachesSubscriberOnMain() throws Exception {
        TopicSubscriber<Object> refresh = new TopicSubscriber<Object>() {
            @Override
            public void onEvent(String topic, Object data) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                log.add(topic + ":" + data);
            }
        };
        NotificationCenter.getInstance().subscribe("event_platforms_refresh", refresh);
        try {
            onWorker(new Runnable() {
                @Override
                public void run() {
                    SearchPlatformManager.getInstance().applyConfig("{\"enable\":1,\"platform\":\"5;1\"}");
                }
            });
            // Nothing has run yet, because the delivery was posted to the main looper and
            // Robolectric holds it there until idle runs it.
            assertTrue(log.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("event_platforms_refresh:null"), log);
            // applyConfig with platform "5;1" is expected to yield both ids plus a trailing "0".
            assertEquals(Arrays.asList("5", "1", "0"), Arrays.asList(SearchPlatformManager.getInstance().getPlatforms()));

            // published on the main thread: delivered at once, and only to that topic's subscribers
            NotificationCenter.getInstance().publish("event_search_now", "abba");
            SearchPlatformManager.getInstance().applyConfig(null);
            // The topic with no subscribers logs nothing. applyConfig(null) on the main thread
            // publishes the refresh again, and it is logged at once without idling, making two
            // entries.
            assertEquals(2, log.size());
        } finally {
            NotificationCenter.getInstance().unsubscribe("event_platforms_refresh", refresh);
        }
        SearchPlatformManager.getInstance().applyConfig(null);
        // After unsubscribing, the same refresh publish reaches no one.
        assertEquals(2, log.size());
    }

    @Test
    public void typedEventGoesToSubscribersOfItsClassUntilUnsubscribed() throws Exception {
        final Subscriber<FileChangeEvent> first = new Subscriber<FileChangeEvent>() {
            @Override
            public void onEvent(FileChangeEvent event) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                log.add("first");
            }
        };
        Subscriber<FileChangeEvent> second = new Subscriber<FileChangeEvent>() {
            @Override
            public void onEvent(FileChangeEvent event) {
                log.add("second");
            }
        };
        Subscriber<String> other = new Subscriber<String>() {
            @Override
            public void onEvent(String event) {
                log.add("other");
            }
        };
        // the app's start posts its own FileChangeEvent (the download lists, loaded 100 ms in): let it pass
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        NotificationCenter center = NotificationCenter.getInstance();
        center.subscribe(FileChangeEvent.class, first);
        // Subscribing the same instance twice must register it only once, since the log expects a
        // single "first".
        center.subscribe(FileChangeEvent.class, first);
        center.subscribe(FileChangeEvent.class, second);
        center.subscribe(String.class, other);
        try {
            center.post(new FileChangeEvent());
            // Delivered synchronously on the main thread, in subscription order, and not to the
            // String subscriber.
            assertEquals(Arrays.asList("first", "second"), log);

            // queued from a worker, then one subscriber leaves before the main thread runs it
            onWorker(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().post(new FileChangeEvent());
                }
            });
            center.unsubscribe(FileChangeEvent.class, first);
            // first left after the event was queued but before it ran, and it isn't called, so the
            // subscriber set is read at delivery time.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("first", "second", "second"), log);
        } finally {
            // first was already removed, so this call must tolerate a subscriber that is no longer
            // registered.
            center.unsubscribe(FileChangeEvent.class, first);
            center.unsubscribe(FileChangeEvent.class, second);
            center.unsubscribe(String.class, other);
        }
        center.post(new FileChangeEvent());
        // With everyone unsubscribed, the post adds nothing to the log.
        assertEquals(3, log.size());
    }
}
