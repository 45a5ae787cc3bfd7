/*
 * Counts started activities to tell when the application as a whole moves between the foreground
 * and the background, and mirrors each activity's creation, resume and destruction into
 * ActivityStackHelper. The count rises in onActivityStarted and falls in onActivityStopped. Going
 * from zero to one reports the foreground to the optional delegate, and going from one to zero
 * reports the background. The instance has to be registered before the first activity starts, or
 * the count and the stack miss it.
 */
package com.briteria.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows the application's activities: keeps {@link ActivityStackHelper} up to date and tells a
 * delegate when the application as a whole enters the foreground or the background.
 */
public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

    /**
     * Application-level foreground and background transitions.
     */
    public interface ApplicationLifecycleDelegate {
        int getMinStayTime();

        void willEnterBackground(Context context);

        void enterBackground(Context context);

        void becomeActiveFromSuspend(Context context);

        void enterForeground(Context context);
    }

    private final ApplicationLifecycleDelegate delegate;
    /**
     * Number of activities between onStart and onStop; 0 means the application is in the
     * background.
     */
    private int startedCount;
    /**
     * Set on the first move to the background and never cleared, so every later return is reported
     * as coming from suspend.
     */
    private boolean wasInBackground;
    private boolean userLeaving;

    public ActivityLifecycleLogger() {
        this(null);
    }

    public ActivityLifecycleLogger(ApplicationLifecycleDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * @return true when the application last went to the background while its activity was not
     * finishing, that is when the user left it (home, recents, another app)
     */
    public boolean isUserLeaving() {
        return userLeaving;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStackHelper.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the step from 0 to 1 reports a
        // transition. The count still changes when there is no delegate.
        if (startedCount++ == 0 && delegate != null) {
            Context context = activity.getApplicationContext();
            // On a cold launch this is still false, so only enterForeground is called.
            if (wasInBackground) {
                delegate.becomeActiveFromSuspend(context);
            }
            delegate.enterForeground(context);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Pushing again on resume moves the activity to the top, so getTopActivity returns the
        // last one resumed.
        ActivityStackHelper.push(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives with no start
        // counted before it.
        if (startedCount > 0 && --startedCount == 0) {
            // If the last visible activity is finishing, for example closed with back, userLeaving
            // becomes false.
            userLeaving = !activity.isFinishing();
            wasInBackground = true;
            if (delegate != null) {
                Context context = activity.getApplicationContext();
                delegate.willEnterBackground(context);
                delegate.enterBackground(context);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStackHelper.remove(activity);
    }
}
