/*
 * Starts BrowserActivity in Robolectric and checks the tabs, the home page, URL loading from
 * intents and results, back and forward, notification actions, the tab switcher and the quick
 * quit. start sets up an activity, idles the main looper and records its controller, and tearDown
 * destroys every recorded activity, so none outlives its test or hears later NotificationCenter
 * posts. shown returns the topmost visible child of the content area, skipping the FloatButton, so
 * tests can tell whether the home view or a WebView is in front.
 */
package com.zalvilor.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.framework.notification.NotificationCenter;
import com.zalvilor.android.browser.bookmark.HistoryDataHelper;
import com.zalvilor.android.browser.util.SharedPreferencesUtils;
import com.zalvilor.android.browser.homepages.incognito.ContentIncoFragment;
import com.zalvilor.android.browser.view.FloatButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a tab on the home page at start, URLs opened from intents, results and the
 * home page, back/forward, and the notification actions.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Static so that the static quickQuitAndRestart can also start and destroy activities through
     * it.
     */
    private static final List<ActivityController<BrowserActivity>> STARTED = new ArrayList<>();

    static ActivityController<BrowserActivity> start(Intent intent) {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        // Runs the main-thread work posted during setup before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        STARTED.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        destroyStarted();
    }

    /** Ends the activities a test started, so none hears another test's notifications. */
    static void destroyStarted() {
        for (ActivityController<BrowserActivity> controller : STARTED) {
            // Steps each activity through pause, stop and destroy, in lifecycle order.
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** The home page or the WebView that the content area shows. */
    static View shown(BrowserActivity activity) {
        ViewGroup content = activity.findViewById(R.id.browser_content);
        // Scans from the last child, the one drawn on top, down to the first.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && !(child instanceof FloatButton)) {
                return child;
            }
        }
        // Null when no child besides the FloatButton is visible.
        return null;
    }

    @Test
    public void startsOnTheHomePageOfOneTab() {
        BrowserActivity activity = start(new Intent()).get();
        Tab tab = activity.getController().getTabControl().getCurrentTab();
        assertTrue(tab.isHomePage());
        assertSame(activity.getController().getTabController().getHomeView(), shown(activity));
        // The tab counter shows "1" for the single starting tab.
        assertEquals("1", ((TextView) activity.findViewById(R.id.page_number_tab_id)).getText().toString());
        assertTrue(activity.getWorkerThread().isAlive());
    }

    @Test
    public void opensUrlsFromIntentsResultsAndTheHomePage() {
        // A VIEW intent opens its URL in the current tab's WebView instead of the home page.
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/"))).get();
        Tab tab = activity.getController().getTabControl().getCurrentTab();
        assertFalse(tab.isHomePage());
        assertSame(tab.getWebView(), shown(activity));
        assertEquals("http://a.example/", shadowOf(tab.getWebView()).getLastLoadedUrl());

        assertFalse(new HistoryDataHelper().hasHistory(activity));
        // intelligent save is for the quick quit: a loaded page goes into the history without it
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("intelligent_save", false).commit();
        // Simulates a finished load; once the looper has idled, the page must be in the history
        // even with intelligent save off.
        shadowOf(tab.getWebView()).performSuccessfulPageLoadClientCallbacks();
        activity.onNewIntent(new Intent().putExtra("notification_inttent_url", "http://b.example/"));
        assertEquals("http://b.example/", shadowOf(tab.getWebView()).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new HistoryDataHelper().hasHistory(activity));

        // A RESULT_OK result whose intent carries VIEW data loads that URI in the current tab.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent(Intent.ACTION_VIEW, Uri.parse("http://c.example/")));
        assertEquals("http://c.example/", shadowOf(tab.getWebView()).getLastLoadedUrl());

        activity.getController().getUi().openUrl("http://d.example/", false, 0);
        assertEquals("http://d.example/", tab.getUrl());
    }

    @Test
    public void backStepsHomeAndForwardReturns() {
        BrowserActivity activity = start(new Intent()).get();
        Controller controller = activity.getController();
        Tab tab = controller.getTabControl().getCurrentTab();
        for (String url : new String[]{"http://a.example/", "http://b.example/"}) {
            // Each URL is loaded and also pushed onto the shadow's history, so back has entries to
            // step through.
            controller.loadUrl(tab, url);
            shadowOf(tab.getWebView()).pushEntryToHistory(url);
        }

        // The first back returns to a.example and leaves b.example forward; the second leaves the
        // page for the home view; the third, from home, finishes.
        activity.onBackPressed();
        assertEquals("http://a.example/", tab.getWebView().getUrl());
        assertTrue(tab.canGoForward());
        activity.onBackPressed();
        assertTrue(tab.isHomePage());
        assertSame(controller.getTabController().getHomeView(), shown(activity));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationActionsShowSearchDiscoveryOrCloseTabs() {
        BrowserActivity activity = start(new Intent()).get();
        Controller controller = activity.getController();
        WebView oldWebView = controller.getCurrentWebView();

        // Closing tabs leaves one tab with a new WebView, and the old WebView is destroyed.
        activity.onNewIntent(new Intent().putExtra("action_notification", "action_for_closing_tabs"));
        assertEquals(1, controller.getTabControl().getTabs().size());
        assertNotSame(oldWebView, controller.getCurrentWebView());
        assertTrue(shadowOf(oldWebView).wasDestroyCalled());

        activity.onNewIntent(new Intent().putExtra("action_notification", "action_for_discovery_from_history"));
        // Idling lets the fragment transaction commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_inco_fragment) instanceof ContentIncoFragment);

        activity.onNewIntent(new Intent().putExtra("action_notification", "action_for_search_bar"));
        assertTrue(controller.getTabController().isSearchPageVisible());
    }

    @Test
    public void tabCounterOpensTheTabSwitcher() {
        BrowserActivity activity = start(new Intent()).get();
        Tab first = activity.getController().getTabControl().getCurrentTab();
        // The switcher's list has two rows while one tab exists; clicking row 1 makes a new tab
        // current and the counter "2".
        activity.findViewById(R.id.tabswitcher_toolbar).performClick();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, rows.getCount());
        shadowOf(rows).performItemClick(1);
        assertEquals("2", ((TextView) activity.findViewById(R.id.page_number_tab_id)).getText().toString());
        assertNotSame(first, activity.getController().getTabControl().getCurrentTab());
    }

    @Test
    public void doubleTapQuitTellsOnceThenQuits() {
        BrowserActivity activity = start(new Intent()).get();
        // The first request only shows a tip dialog; once the tips-shown key is set, the same
        // request finishes the activity.
        NotificationCenter.getInstance().postNotification("double_tap_to_quit", "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        SharedPreferencesUtils.putBoolean(BrowserWebView.DOUBLE_TAP_QUIT_TIPS_SHOWN_KEY, true);
        NotificationCenter.getInstance().postNotification("double_tap_to_quit", "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickQuitKeepsThePageForTheNextStartOnlyWithIntelligentSave() throws Exception {
        // Marks the tip as shown, so each quick quit finishes at once without a dialog.
        SharedPreferencesUtils.putBoolean(BrowserWebView.DOUBLE_TAP_QUIT_TIPS_SHOWN_KEY, true);
        // Without intelligent save the restart shows the home page; with it the quit page comes
        // back, but only once, since the start after that is home again.
        assertTrue(quickQuitAndRestart(false).isHomePage());
        assertEquals("http://a.example/", quickQuitAndRestart(true).getUrl());
        destroyStarted();
        assertTrue(start(new Intent()).get().getController().getTabControl().getCurrentTab().isHomePage());
    }

    /** Quits from a page with a double tap (BrowserWebView's task) and starts the browser again. */
    private static Tab quickQuitAndRestart(boolean intelligentSave) throws InterruptedException {
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("intelligent_save", intelligentSave).commit();
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/"))).get();
        // Runs the task that BrowserWebView uses for a double-tap quit, with the page's URL.
        new BrowserWebView.AddSearchUrlAndExitTask().execute("http://a.example/");
        // Polls up to 500 times at 10 ms, idling the main looper each time so the task's
        // main-thread steps can finish the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Destroys the quit activity first, so the restart creates a new one.
        destroyStarted();
        return start(new Intent()).get().getController().getTabControl().getCurrentTab();
    }
}
