/*
 * Callback that a NotificationCenter subscriber implements; data is whatever was posted to the
 * topic.
 */
package com.briteria.framework.notification;

/**
 * Receives the data posted to a topic of the {@link NotificationCenter}, on the main thread.
 */
public interface TopicSubscriber<T> {

    void onNotify(String topic, T data);
}
