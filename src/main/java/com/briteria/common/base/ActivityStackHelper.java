/*
 * Keeps a static, synchronized list of weak references to activities, ordered by their last push.
 * push drops any earlier entry for the activity and then appends it. remove also prunes entries
 * whose activity has been collected, so the list never keeps an activity alive.
 */
package com.briteria.common.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The application's live activities, the last resumed on top. Fed by {@link ActivityLifecycleLogger}.
 */
public final class ActivityStackHelper {

    private static final List<WeakReference<Activity>> STACK = new ArrayList<>();

    private ActivityStackHelper() {
    }

    public static synchronized Activity getTopActivity() {
        // Scans from the end and skips cleared references without pruning them.
        for (int i = STACK.size() - 1; i >= 0; i--) {
            Activity activity = STACK.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public static synchronized int getActivityCount() {
        // Passing null removes only the cleared references, since no live entry equals null.
        remove(null);
        return STACK.size();
    }

    static synchronized void push(Activity activity) {
        // Drops the earlier entry first, so each activity appears at most once.
        remove(activity);
        STACK.add(new WeakReference<>(activity));
    }

    /** Removes the activity and every cleared reference. */
    static synchronized void remove(Activity activity) {
        Iterator<WeakReference<Activity>> it = STACK.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
