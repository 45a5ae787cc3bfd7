/*
 * Runs posted work one task at a time on a single background HandlerThread that is created lazily.
 * post checks without locking, then re-checks under the class lock so only one caller builds the
 * thread, and it also rebuilds a thread that has died.
 */
package com.calsario.sdk.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class ThreadManager {
    /**
     * Both fields are volatile so the unlocked check sees values published by whichever caller ran
     * initHandler.
     */
    public static volatile HandlerThread handlerThread;
    public static volatile Handler handler;

    private static void initHandler() {
        handlerThread = new HandlerThread("statisticHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static void post(Runnable r) {
        if (handlerThread == null || handler == null || !handlerThread.isAlive()) {
            synchronized (ThreadManager.class) {
                if (handlerThread == null || handler == null || !handlerThread.isAlive()) {
                    initHandler();
                }
            }
        }
        handler.post(r);
    }
}
