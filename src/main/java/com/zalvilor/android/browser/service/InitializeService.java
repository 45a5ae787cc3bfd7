/*
 * IntentService started with the INIT action through startInitialize. It handles that action on
 * its worker thread, where the INIT branch currently does nothing. Null intents and other actions
 * are ignored.
 */
package com.zalvilor.android.browser.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

public class InitializeService extends IntentService {
    private static final String ACTION_INIT = "com.zalvilor.android.browser.service.action.INIT";

    public InitializeService() {
        // The name labels the worker thread that runs onHandleIntent.
        super("InitializeService");
    }

    public static void startInitialize(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT);
        // startService can throw, for example IllegalStateException for a background start on
        // newer Android. Such failures are printed and swallowed, so callers get no signal.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INIT.equals(action)) {
                // 目前没有需要初始化的内容
            }
        }
    }
}
