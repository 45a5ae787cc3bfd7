/*
 * Exercises the browser's notification helpers under Robolectric: the ongoing search-bar
 * notification, the closing-tabs notification tied to the activity going to the background, the
 * copied-link notification, and the clean-history reminder alarm with its privacy-level text.
 * Tests set behaviour through the shared BrowserSettings preferences before driving activities,
 * services or static helpers. They then read what was posted from the shadow NotificationManager
 * and AlarmManager captured in setUp. Started activities are popped from the application's shadow,
 * so each tap or PendingIntent send is checked against the next intent in that queue.
 */
package com.zalvilor.android.browser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bookmark.HistoryActivity;
import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;
import com.zalvilor.android.browser.provider.BrowserContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
    private Application app;
    /**
     * The shadows are fetched once per test because they let the test read posted notifications by
     * id and scheduled alarms, which the real managers do not.
     */
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns an editor on the same preferences the code under test reads; callers commit, which
     * writes synchronously, so the value is visible to the very next step.
     */
    private static SharedPreferences.Editor settings() {
        return BrowserSettings.getInstance().getPreferences().edit();
    }

    /** Taps the view and returns the activity intent its PendingIntent started. */
    private Intent tap(View view) {
        // The view came from the notification's RemoteViews, so the click sends its PendingIntent;
        // the started activity is then popped, so consecutive taps read distinct intents.
        view.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * All browser-opening notification intents target BrowserActivity and differ only in the
     * action extra, so that extra is what tells the search bar, discovery and closing tabs apart.
     */
    private static void assertOpensBrowser(Intent intent, String action) {
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getStringExtra(NotificationUtils.EXTRA_ACTION));
    }

    @Test
    public void searchBarOpensSearchAndDiscoveryWhenEnabled() {
        // the browser starts the search-bar service only while the setting is on
        settings().putBoolean("search_bar_notification", false).commit();
        Robolectric.buildActivity(BrowserActivity.class).setup().destroy();
        // getNextStartedService pops the queue, so the later check sees only the start caused by
        // the second build.
        assertNull(shadowOf(app).getNextStartedService());
        settings().putBoolean("search_bar_notification", true).commit();
        Robolectric.buildActivity(BrowserActivity.class).setup().destroy();
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // switching the setting on and off in the settings screen shows and removes it
        PreferenceFragment page = (PreferenceFragment) Robolectric.buildActivity(BrowserPreferencesPage.class)
                .setup().get().getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference searchBar = (CheckBoxPreference) page.findPreference("search_bar_notification");
        // The notification appears or disappears right after setChecked, with no looper idling, so
        // the settings page must react synchronously to the stored value changing.
        searchBar.setChecked(false);
        assertNull(notifications.getNotification(NotificationUtils.SEARCH_BAR_NOTIFICATION_ID));
        searchBar.setChecked(true);
        Notification notification = notifications.getNotification(NotificationUtils.SEARCH_BAR_NOTIFICATION_ID);
        assertEquals("search", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A Notification carries only a layout description, so the RemoteViews are inflated into a
        // real view to reach and click its children.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertOpensBrowser(tap(view.findViewById(R.id.search_layout)), NotificationUtils.ACTION_FOR_SEARCH_BAR);
        assertOpensBrowser(tap(view.findViewById(R.id.iv_discovery)), NotificationUtils.ACTION_FOR_DISCOVERY);
    }

    @Test
    public void notificationServicePostsSearchBarAndStops() throws Exception {
        settings().putBoolean("search_bar_notification", false).commit(); // the service is not gated
        NotificationService service = Robolectric.buildService(NotificationService.class,
                new Intent(app, NotificationService.class)).create().startCommand(0, 1).get();
        // Polling with sleeps, rather than idling the looper, waits for work done on another
        // thread; after at most 200 × 10 ms, about two seconds, the assertions below fail if
        // stopSelf never came.
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertNotNull(notifications.getNotification(NotificationUtils.SEARCH_BAR_NOTIFICATION_ID));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void closingTabsAndCopiedLinkOpenBrowser() throws Exception {
        // the browser going to the background offers to close its tabs; coming back removes it
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        browser.pause().stop();
        Notification tabs = notifications.getNotification(NotificationUtils.CLOSING_TABS_NOTIFICATION_ID);
        // Sending the content intent stands in for the user tapping the notification; Robolectric
        // records the activity start instead of launching it.
        tabs.contentIntent.send();
        assertOpensBrowser(shadowOf(app).getNextStartedActivity(), NotificationUtils.ACTION_FOR_CLOSING_TABS);
        browser.restart();
        assertNull(notifications.getNotification(NotificationUtils.CLOSING_TABS_NOTIFICATION_ID));
        browser.pause().stop().destroy();

        String url = "http://example.com/page";
        NotificationUtils.showCopyNotification(app, url);
        // The test expects showCopyNotification to post under id Integer.MIN_VALUE; if it used
        // another id this lookup would give null and the next line would throw.
        Notification copy = notifications.getNotification(Integer.MIN_VALUE);
        assertEquals(url, copy.extras.getString(Notification.EXTRA_TEXT));
        copy.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());
        assertEquals(url, open.getStringExtra(NotificationUtils.EXTRA_NOTIFICATION_URL));
        // Advancing the paused main looper by two seconds runs the delayed tasks due by then, so
        // the copy notification must remove itself within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(notifications.getNotification(Integer.MIN_VALUE));
    }

    @Test
    public void goingToBackgroundArmsReminderThatShowsHistoryNotification() throws Exception {
        // privacy_level is stored as a string; with auto clean on, level "2" is expected to read
        // as High below.
        settings().putBoolean("auto_clean_history", true).putBoolean("history_notification", true)
                .putString("privacy_level", "2").commit();
        // start is taken before the activity goes to the background, so the measured delay
        // includes setup time, which is why the range allows one extra minute.
        long start = System.currentTimeMillis();
        // A plain Activity, not the browser screen, is enough to arm the reminder, so it must be
        // armed by app-wide lifecycle handling.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long delay = alarm.getTriggerAtMs() - start;
        // 86400000 ms is 24 × 60 × 60 × 1000, one day, and the window accepts up to 60000 ms more.
        assertTrue(delay >= 86400000L && delay < 86400000L + 60000L); // no history: one day

        // Sending the alarm's PendingIntent stands in for the alarm going off, and idling runs the
        // resulting work so that the history notification exists before it is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getNotification(NotificationUtils.HISTORY_NOTIFICATION_ID);
        View view = notification.contentView.apply(app, new FrameLayout(app));
        // Auto clean on with level 2 gives High, matching the first row of the privacy-level table
        // test.
        assertEquals("Privacy level: High", ((TextView) view.findViewById(R.id.privacy_level)).getText().toString());
        notification.contentIntent.send();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderWaitsTwoDaysWhenThereIsHistory() {
        settings().putBoolean("auto_clean_history", true).commit();
        ContentValues values = new ContentValues();
        values.put(BrowserContract.URL, "http://example.com/");
        // A single history row is enough to move the reminder from one day to two.
        app.getContentResolver().insert(BrowserContract.History.CONTENT_URI, values);
        long start = System.currentTimeMillis();
        NotificationUtils.scheduleCleanHistory(app);
        long delay = alarms.getNextScheduledAlarm().getTriggerAtMs() - start;
        // 172800000 ms is 2 × 86400000, two days, again with one minute of slack.
        assertTrue(delay >= 172800000L && delay < 172800000L + 60000L);

        settings().putBoolean("auto_clean_history", false).commit();
        // Cancelling first clears the two-day alarm, so a null next alarm shows that
        // scheduleCleanHistory armed nothing while auto clean is off.
        NotificationUtils.cancelCleanHistoryAlarm(app);
        NotificationUtils.scheduleCleanHistory(app);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void privacyLevelTextFollowsAutoCleanAndLevel() {
        // Each row is auto clean, stored level, expected text; the pairs show that auto clean
        // raises the level one step: true with 2 is High, true with 1 and false with 2 are Medium,
        // and false with 1 is Low.
        String[][] cases = {{"true", "2", "High"}, {"true", "1", "Medium"},
                {"false", "2", "Medium"}, {"false", "1", "Low"}};
        for (String[] c : cases) {
            // Both settings are committed for every case, so no value from an earlier row carries
            // into the next read.
            settings().putBoolean("auto_clean_history", Boolean.parseBoolean(c[0]))
                    .putString("privacy_level", c[1]).commit();
            assertEquals(c[2], NotificationUtils.getPrivacyLevelText(app));
        }
    }
}
