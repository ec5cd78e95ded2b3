package com.briteria.framework.notification;

/**
 * Receives the data published to NotificationCenter under the string topic it subscribed to.
 */
public interface TopicSubscriber<T> {
    void onEvent(String topic, T data);
}
