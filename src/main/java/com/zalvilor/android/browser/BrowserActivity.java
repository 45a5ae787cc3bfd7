/*
 * Hosts the browser's main screen. onCreate starts a worker thread, builds the Controller with its
 * PhoneUi, passes it the launch intent and subscribes to the quit and save notifications, which
 * onDestroy unsubscribes in the same pairs. New intents, activity results, permission answers, the
 * back key and the resume and pause events are all handed to the controller or to the pending
 * permission request. onStart and onStop cancel and show the notification that offers to close
 * tabs.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;

import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;
import com.zalvilor.android.browser.app.UIActivityStatHelper;
import com.zalvilor.android.browser.util.DialogUtils;
import com.zalvilor.android.browser.util.NotificationService;
import com.zalvilor.android.browser.util.NotificationUtils;
import com.zalvilor.android.browser.util.PermissionUtil;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;

/**
 * The browser's main screen. It hosts the Controller with its PhoneUi and tabs, hands it the
 * intents and results it receives, and quits on a double tap when that setting is on.
 */
public class BrowserActivity extends Activity {

    /**
     * The request code given to the permission request, which matches the answer back in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 2;

    private Controller controller;
    private HandlerThread workerThread;
    /**
     * Only the latest request is kept, so a new request replaces any earlier one still waiting for
     * an answer.
     */
    private PermissionUtil.PermissionRequestObject permissionRequest;

    /**
     * A double tap on a page (BrowserWebView) quits. The first time a tip explains it, and its OK
     * quits.
     */
    private final TopicSubscriber<String> quitSubscriber = new TopicSubscriber<String>() {
        @Override
        public void onNotify(String topic, String data) {
            // Once the tip has been seen, a double tap quits at once; before that the dialog shows
            // instead.
            if (SharedPreferencesUtils.getBoolean(BrowserWebView.DOUBLE_TAP_QUIT_TIPS_SHOWN_KEY, false)) {
                finish();
            } else {
                DialogUtils.showExitTipsDialog(BrowserActivity.this, getString(R.string.double_tap_quit_tips));
            }
        }
    };

    /** A quick quit with intelligent save on keeps the current tab's page for the next start. */
    private final TopicSubscriber<String> saveSubscriber = new TopicSubscriber<String>() {
        @Override
        public void onNotify(String topic, String data) {
            // The current tab's URL is stored under Controller.INTELLIGENT_SAVE_URL_KEY for the
            // next start to read.
            SharedPreferencesUtils.putString(Controller.INTELLIGENT_SAVE_URL_KEY, controller.getTabControl().getCurrentTab().getUrl());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the controller and UI exist, so getWorkerThread returns a running thread
        // to anything they create.
        workerThread = new HandlerThread("browser-worker");
        workerThread.start();
        controller = new Controller(this);
        // The UI is set before start so the launch intent is handled with a screen in place.
        controller.setUi(new PhoneUi(this, controller));
        controller.start(getIntent());
        // Each subscription is removed in onDestroy; otherwise the notification center would keep
        // this finished activity reachable.
        NotificationCenter.getInstance().subscribe("double_tap_to_quit", quitSubscriber);
        NotificationCenter.getInstance().subscribe("save_intelligent_url", saveSubscriber);
        // The search-bar notification is posted once per process by its service.
        if (BrowserSettings.getInstance().isSearchBarNotificationEnabled()) {
            NotificationUtils.startServiceCompat(this, new Intent(this, NotificationService.class));
        }
    }

    public Controller getController() {
        return controller;
    }

    public UiController getUiController() {
        return controller;
    }

    /** A started background thread; the search page runs its suggestions on its looper. */
    public HandlerThread getWorkerThread() {
        return workerThread;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent, not the launch one.
        setIntent(intent);
        controller.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    /** Asks for the permissions a job needs; the user's answer goes back to the request. */
    void requestPermission(PermissionUtil.PermissionRequestObject request) {
        permissionRequest = request.request(REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers that arrive before any request was made are ignored.
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The controller gets the back key first, and the activity closes only when it reports
        // nothing was handled.
        if (!controller.onBackKey()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the foreground cancels the closing-tabs notification that onStop may have
        // shown.
        NotificationUtils.cancelNotification(this, NotificationUtils.CLOSING_TABS_NOTIFICATION_ID);
    }

    /** When the browser goes to the background with its tabs, a notification offers to close them. */
    @Override
    protected void onStop() {
        super.onStop();
        // The notification appears only when the background-running flag is set.
        if (SharedPreferencesUtils.getBoolean(UIActivityStatHelper.BROWSER_RUNNING_BACKGROUND_KEY, false)) {
            NotificationUtils.showClosingTabsNotification(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        // The controller pauses before the activity does, the mirror of onResume's order.
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unsubscribe("double_tap_to_quit", quitSubscriber);
        NotificationCenter.getInstance().unsubscribe("save_intelligent_url", saveSubscriber);
        controller.onDestroy();
        // quit stops the worker's looper, and messages still queued on it are dropped.
        workerThread.quit();
        super.onDestroy();
    }
}
