/*
 * Keeps a concurrent map from each topic to its list of subscribers and hands each post to that
 * list on the main thread. A post from the main thread is delivered synchronously, before
 * postNotification returns. A post from any other thread is queued on the main looper and reaches
 * subscribers later, in posting order.
 */
package com.briteria.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process publish/subscribe by topic name. Posts may come from any thread; subscribers are
 * called on the main thread.
 */
public class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    /**
     * Lists are copy-on-write, so subscribing or unsubscribing during a delivery does not break
     * the loop in deliver.
     */
    private final Map<String, List<TopicSubscriber<?>>> subscribers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public <T> void subscribe(String topic, TopicSubscriber<T> subscriber) {
        List<TopicSubscriber<?>> list = subscribers.get(topic);
        if (list == null) {
            // putIfAbsent followed by a re-read makes two threads subscribing at once share one
            // list.
            subscribers.putIfAbsent(topic, new CopyOnWriteArrayList<TopicSubscriber<?>>());
            list = subscribers.get(topic);
        }
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public <T> void unsubscribe(String topic, TopicSubscriber<T> subscriber) {
        List<TopicSubscriber<?>> list = subscribers.get(topic);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public <T> void postNotification(final String topic, final T data) {
        // Compares loopers to detect the main thread and skip the extra hop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(topic, data);
        } else {
            // The subscriber list is looked up when the runnable runs, so a subscriber added after
            // posting but before delivery still receives the post.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(topic, data);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(String topic, T data) {
        List<TopicSubscriber<?>> list = subscribers.get(topic);
        if (list == null) {
            return;
        }
        // The cast is unchecked, so the data type posted to a topic must match what its
        // subscribers expect.
        for (TopicSubscriber<?> subscriber : list) {
            ((TopicSubscriber<T>) subscriber).onNotify(topic, data);
        }
    }
}
