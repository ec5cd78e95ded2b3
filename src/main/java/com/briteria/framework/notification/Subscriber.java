package com.briteria.framework.notification;

/**
 * Receives the typed events posted to NotificationCenter for the class it subscribed to.
 */
public interface Subscriber<T> {
    void onEvent(T event);
}
