/*
 * Routes events from any thread to listeners on the main thread, keyed either by the event's
 * runtime class or by a string topic. Subscriptions live in two maps that are touched only through
 * the synchronized helpers. post and publish copy the current listener list under that lock, then
 * hand a Runnable to runOnMain. Lookup uses the exact runtime class, so a subscriber to a
 * superclass or interface gets nothing for a subclass event.
 */
package com.briteria.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus. Typed events go to the subscribers of their class (post), string topics to
 * the subscribers of the topic (publish). Delivery is always on the main thread: at once when
 * posted there, otherwise through a main-thread Handler.
 */
public final class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    /**
     * Each list keeps insertion order, so subscribers are called in the order they subscribed; a
     * list that becomes empty is dropped from the map.
     */
    private final Map<Class<?>, List<Subscriber<?>>> eventSubscribers = new HashMap<>();
    private final Map<String, List<TopicSubscriber<?>>> topicSubscribers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public <T> void subscribe(Class<T> eventClass, Subscriber<T> subscriber) {
        add(eventSubscribers, eventClass, subscriber);
    }

    public <T> void unsubscribe(Class<T> eventClass, Subscriber<T> subscriber) {
        remove(eventSubscribers, eventClass, subscriber);
    }

    public void subscribe(String topic, TopicSubscriber<?> subscriber) {
        add(topicSubscribers, topic, subscriber);
    }

    public void unsubscribe(String topic, TopicSubscriber<?> subscriber) {
        remove(topicSubscribers, topic, subscriber);
    }

    /**
     * Delivers the event to the subscribers of its class.
     */
    @SuppressWarnings("unchecked")
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        // The copy taken under the lock lets subscribers subscribe or unsubscribe during delivery
        // without changing the list being walked.
        final List<Subscriber<?>> targets = snapshot(eventSubscribers, event.getClass());
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Subscriber<?> subscriber : targets) {
                    if (isSubscribed(eventSubscribers, event.getClass(), subscriber)) {
                        ((Subscriber<Object>) subscriber).onEvent(event);
                    }
                }
            }
        });
    }

    /**
     * Delivers the data (may be null) to the subscribers of the topic.
     */
    @SuppressWarnings("unchecked")
    public void publish(final String topic, final Object data) {
        // add refuses null keys, so a null topic finds no list and delivers to no one.
        final List<TopicSubscriber<?>> targets = snapshot(topicSubscribers, topic);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (TopicSubscriber<?> subscriber : targets) {
                    if (isSubscribed(topicSubscribers, topic, subscriber)) {
                        ((TopicSubscriber<Object>) subscriber).onEvent(topic, data);
                    }
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        // On the main thread, subscribers run before post or publish returns. From any other
        // thread they run later, so the caller cannot assume the event has been seen yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private synchronized <K, S> void add(Map<K, List<S>> map, K key, S subscriber) {
        if (key == null || subscriber == null) {
            return;
        }
        List<S> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        // A repeated subscription (by equals) is ignored, so a subscriber gets each event once per
        // key.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    private synchronized <K, S> void remove(Map<K, List<S>> map, K key, S subscriber) {
        List<S> list = map.get(key);
        if (list != null) {
            list.remove(subscriber);
            // Dropping empty lists keeps keys for classes or topics no longer listened to from
            // piling up in the map.
            if (list.isEmpty()) {
                map.remove(key);
            }
        }
    }

    private synchronized <K, S> List<S> snapshot(Map<K, List<S>> map, K key) {
        List<S> list = map.get(key);
        return list == null ? new ArrayList<S>() : new ArrayList<>(list);
    }

    // a subscriber removed before a queued delivery runs does not get it
    private synchronized <K, S> boolean isSubscribed(Map<K, List<S>> map, K key, S subscriber) {
        List<S> list = map.get(key);
        return list != null && list.contains(subscriber);
    }
}
