/*
 * Builds and posts the browser's status-bar notifications and schedules the alarm that triggers
 * history cleaning. Each public show method gets the NotificationManager and passes a type
 * constant to showNotification. On Android O and later, showNotification first creates the
 * matching channel; buildNotification then picks the builder for that type, and the type is mapped
 * to a notification id before posting. Each builder inflates its own RemoteViews layout and
 * attaches PendingIntents that open BrowserActivity with an EXTRA_ACTION value, or HistoryActivity
 * for the history type. scheduleCleanHistory and cancelCleanHistoryAlarm build equal broadcast
 * PendingIntents, so one can replace or remove the other's alarm.
 */
package com.zalvilor.android.browser.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.bookmark.HistoryActivity;
import com.zalvilor.android.browser.bookmark.HistoryDataHelper;
import com.zalvilor.android.browser.broadcastreceiver.NotificationReceiver;

public class NotificationUtils {
    /**
     * Extra key telling BrowserActivity which notification action was clicked
     */
    public static final String EXTRA_ACTION = "action_notification";

    /**
     * Request code for the copy notice's content PendingIntent; it is kept apart from the 2, 3, 4
     * and 5 used by the other activity PendingIntents built here.
     */
    public static final int DEFAULT_REQUEST_CODE = 1;
    // copy notification
    private static final int COPY_NOTIFICATION_ID = Integer.MIN_VALUE;
    /**
     * Channel used only by showCopyNotification, which creates it with high importance; its
     * notices post under COPY_NOTIFICATION_ID (Integer.MIN_VALUE), far from the ids 2, 3 and 4
     * that showNotification uses, so the two kinds never replace each other.
     */
    private static final String COPY_CHANNEL_ID = "copy_notification_channel";

    public static final String NOTIFICATION_SERVICE = "notification_service";

    public static final String FLAG_ENABLED = "1";

    /**
     * Which notification to show according to the type
     */
    public static final String ACTION_FOR_SEARCH_BAR = "action_for_search_bar";
    /**
     * The ACTION_FOR_* strings are the EXTRA_ACTION values put into BrowserActivity intents;
     * ACTION_FOR_DISCOVERY is sent by the discovery icon inside the search bar notification.
     */
    public static final String ACTION_FOR_DISCOVERY = "action_for_discovery";
    public static final String ACTION_FOR_CLOSING_TABS = "action_for_closing_tabs";
    public static final String ACTION_FOR_DISCOVERY_FROM_HISTORY = "action_for_discovery_from_history";

    /**
     * For each kind, the type, notification id and request code share one value (2, 3 or 4). The
     * switches in showNotification, buildNotification and ensureChannelForType test the type, not
     * the id.
     */
    public static final int SEARCH_BAR_NOTIFICATION_ID = 2;
    public static final int SEARCH_BAR_TYPE = 2;
    /**
     * Request codes must stay distinct across the BrowserActivity PendingIntents. Those intents
     * differ only in the EXTRA_ACTION extra, which PendingIntent matching ignores, so a shared
     * code would let FLAG_UPDATE_CURRENT overwrite one intent's extra and both clicks would send
     * the same action.
     */
    public static final int DISCOVERY_REQUEST_CODE = 5;
    public static final int SEARCH_BAR_REQUEST_CODE = 2;

    public static final int CLOSING_TABS_NOTIFICATION_ID = 3;
    public static final int CLOSING_TABS_TYPE = 3;
    public static final int CLOSING_TABS_REQUEST_CODE = 3;

    public static final int HISTORY_NOTIFICATION_ID = 4;
    public static final int HISTORY_TYPE = 4;
    public static final int HISTORY_REQUEST_CODE = 4;

    public static final String EXTRA_NOTIFICATION_URL = "notification_inttent_url";

    private static final String TAG = "NotificationUtils";

    /**
     * Notification channel ids and names
     */
    private static final String SEARCH_BAR_CHANNEL = "search_bar";
    /**
     * ensureChannelForType uses "search", "tabs" and "history" as channel ids and the other three
     * strings as the names shown in system settings; changing an id creates a new channel beside
     * the old one on installed devices.
     */
    private static final String SEARCH_CHANNEL = "search";

    private static final String CLOSE_TABS_CHANNEL = "close_tabs";
    private static final String TABS_CHANNEL = "tabs";

    private static final String CLEAN_HISTORY_CHANNEL = "clean_history";
    private static final String HISTORY_CHANNEL = "history";

    /**
     * Start the service compatibly.
     * <p>
     * Notice: A foreground service starts from Android O.
     *
     * @param context context
     * @param intent  intent
     */
    public static void startServiceCompat(Context context, Intent intent) {
        // On O and later, a service started through startForegroundService must call
        // startForeground shortly after starting, or the system stops it and reports an error;
        // older versions have no such rule, so plain startService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Stop the service self.
     *
     * @param service The service that is waiting to end.
     * @param startId startId
     */
    public static void stopServiceSelf(Service service, int startId) {
        // stopSelf(startId) stops the service only when startId belongs to its most recent start,
        // so a start request that arrived later keeps the service running.
        service.stopSelf(startId);
    }

    /**
     * Show a notification for SearchBar
     *
     * @param context context
     */
    public static void showSearchBarNotification(Context context) {

        // While the setting is off, this returns without posting anything; it does not cancel a
        // search bar notification that is already showing.
        if (!BrowserSettings.getInstance().isSearchBarNotificationEnabled()) {
            return;
        }

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification(context, manager, SEARCH_BAR_TYPE);
    }

    /**
     * Show a notification for closing tabs
     *
     * @param context context
     */
    public static void showClosingTabsNotification(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification(context, manager, CLOSING_TABS_TYPE);
    }

    /**
     * Show a notification for history
     * <p>
     * clean history
     *
     * @param context context
     */
    public static void showHistoryNotification(Context context) {

        // Returns before the log call, so the shows event counts only notifications that were
        // actually posted.
        if (!BrowserSettings.getInstance().isHistoryNotificationEnabled()) {
            return;
        }

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification(context, manager, HISTORY_TYPE);
        OALogger.logEvent("cleanhistory_notibar_shows");
    }

    /**
     * Removes a posted notification by id, for example SEARCH_BAR_NOTIFICATION_ID; a null manager
     * turns the call into a no-op.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != manager) {
            manager.cancel(id);
        }
    }

    /**
     * Posting under an id that is already showing updates that notification in place. The channel
     * must exist before posting, because on O and later a notification whose channel id is unknown
     * is not shown.
     */
    public static void showNotification(Context context, NotificationManager manager, int type) {
        String channelId = "";
        if (SystemUtils.isOreoOrLater()) {
            channelId = ensureChannelForType(context, type);
        }

        Notification notification = buildNotification(context, channelId, type);

        int notificationId = -1;
        // Example: HISTORY_TYPE (4) is posted as HISTORY_NOTIFICATION_ID (4), so a second history
        // notification replaces the first instead of stacking.
        switch (type) {
            case SEARCH_BAR_TYPE:
                notificationId = SEARCH_BAR_NOTIFICATION_ID;
                break;
            case CLOSING_TABS_TYPE:
                notificationId = CLOSING_TABS_NOTIFICATION_ID;
                break;
            case HISTORY_TYPE:
                notificationId = HISTORY_NOTIFICATION_ID;
                break;
            default:
                break;
        }

        manager.notify(notificationId, notification);
    }

    private static Notification buildNotification(Context context, String channelId, int type) {
        Notification.Builder builder;
        // The Notification.Builder(Context, String) constructor exists only from API 26, so older
        // versions use the constructor without a channel.
        if (SystemUtils.isOreoOrLater()) {
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        Notification notification = null;

        switch (type) {
            case SEARCH_BAR_TYPE:
                notification = buildSearchBarNotification(builder, context);
                break;

            case CLOSING_TABS_TYPE:
                notification = buildClosingTabsNotification(builder, context);
                break;

            case HISTORY_TYPE:
                notification = buildHistoryNotification(builder, context);
                break;

            default:
                break;
        }

        return notification;
    }

    /**
     * Builds the ongoing search bar notification: the search area opens BrowserActivity with
     * ACTION_FOR_SEARCH_BAR, and the discovery icon opens it with ACTION_FOR_DISCOVERY.
     */
    private static Notification buildSearchBarNotification(Notification.Builder builder,
                                                           Context context) {

        builder.setContentTitle(context.getResources().getString(R.string.app_privacy_name));
        builder.setContentText("");
        builder.setSmallIcon(R.drawable.icon_notification_small);
        PendingIntent searchBarPendingIntent = getSearchBarPendingIntent(context);
        PendingIntent discovertyPendingIntent = getDiscoveryPendingIntent(context);

        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_search_bar_layout);

        view.setOnClickPendingIntent(R.id.search_layout, searchBarPendingIntent);
        view.setOnClickPendingIntent(R.id.iv_discovery, discovertyPendingIntent);

        // setCustomContentView and setCustomBigContentView exist from API 24; older versions
        // accept a single view through setContent. Passing the same view to both makes the
        // expanded form identical to the collapsed one.
        if (SystemUtils.isNougatOrLater()) {
            builder.setCustomContentView(view).setCustomBigContentView(view);
        } else {
            builder.setContent(view);
        }

        // setOngoing stops the user from swiping the notification away, so it stays until it is
        // cancelled by id. The priority affects ordering only before O; from O on, the channel's
        // importance applies.
        builder.setWhen(0).setPriority(Notification.PRIORITY_HIGH).setOngoing(true);
        // setVisibility exists from API 21; VISIBILITY_PUBLIC shows the full content on the lock
        // screen.
        if (SystemUtils.isLollipopOrLater()) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return builder.build();
    }

    /**
     * One tap anywhere on this notification opens BrowserActivity with ACTION_FOR_CLOSING_TABS,
     * and setAutoCancel then removes the notification.
     */
    private static Notification buildClosingTabsNotification(Notification.Builder builder,
                                                             Context context) {

        builder.setContentTitle(context.getResources().getString(R.string.app_privacy_name));
        builder.setContentText("");
        builder.setSmallIcon(R.drawable.icon_notification_small);

        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_closing_tabs_layout);

        if (SystemUtils.isNougatOrLater()) {
            builder.setCustomContentView(view).setCustomBigContentView(view);
        } else {
            builder.setContent(view);
        }

        builder.setContentIntent(getClosingTabsPendingIntent(context));
        builder.setWhen(0).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true);

        return builder.build();
    }

    /**
     * Shows the current privacy level label and opens HistoryActivity when tapped, then
     * auto-cancels.
     */
    private static Notification buildHistoryNotification(Notification.Builder builder,
                                                         Context context) {

        builder.setContentTitle(context.getResources().getString(R.string.app_privacy_name));
        builder.setContentText("");
        builder.setSmallIcon(R.drawable.icon_notification_small);

        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_cleaning_history_layout);

        String privacyLevel = getPrivacyLevelText(context);
        // R.string.privacy_level is used as a format pattern whose single argument is the label.
        // The label is read when the notification is built, so it reflects the settings at that
        // moment.
        view.setTextViewText(R.id.privacy_level,
                String.format(context.getString(R.string.privacy_level), privacyLevel));

        if (SystemUtils.isNougatOrLater()) {
            builder.setCustomContentView(view).setCustomBigContentView(view);
        } else {
            builder.setContent(view);
        }

        builder.setContentIntent(getHistoryPendingIntent(context));
        builder.setWhen(0).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true);

        return builder.build();
    }

    /**
     * Get PendingIntent for SearchBar
     *
     * @param context context
     * @return results
     */
    private static PendingIntent getSearchBarPendingIntent(Context context) {
        // getActivity from a notification starts the activity outside any existing task, which is
        // why FLAG_ACTIVITY_NEW_TASK is set. With FLAG_UPDATE_CURRENT, repeated calls keep one
        // PendingIntent for request code 2 and refresh its extras.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, BrowserActivity.class);
        intent.putExtra(EXTRA_ACTION, ACTION_FOR_SEARCH_BAR);

        return PendingIntent.getActivity(context, SEARCH_BAR_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get PendingIntent for Discovery
     *
     * @param context context
     * @return results
     */
    private static PendingIntent getDiscoveryPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, BrowserActivity.class);
        intent.putExtra(EXTRA_ACTION, ACTION_FOR_DISCOVERY);

        return PendingIntent.getActivity(context, DISCOVERY_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get PendingIntent for closing tabs
     *
     * @param context context
     * @return results
     */
    private static PendingIntent getClosingTabsPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, BrowserActivity.class);
        intent.putExtra(EXTRA_ACTION, ACTION_FOR_CLOSING_TABS);

        return PendingIntent.getActivity(context, CLOSING_TABS_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get PendingIntent for history
     *
     * @param context context
     * @return results
     */
    private static PendingIntent getHistoryPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HistoryActivity.class);

        return PendingIntent.getActivity(context, HISTORY_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Maps the type to a channel id and name, creates that channel, and returns the id for the
     * builder. This runs on every show; re-creating an existing id does not reset the importance
     * the user chose and can only update the name.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String ensureChannelForType(Context context, int type) {
        String channelId = "";
        String channelName = "";

        switch (type) {
            case SEARCH_BAR_TYPE:
                channelId = SEARCH_CHANNEL;
                channelName = SEARCH_BAR_CHANNEL;
                break;
            case CLOSING_TABS_TYPE:
                channelId = TABS_CHANNEL;
                channelName = CLOSE_TABS_CHANNEL;
                break;
            case HISTORY_TYPE:
                channelId = HISTORY_CHANNEL;
                channelName = CLEAN_HISTORY_CHANNEL;
                break;
            default:
                break;
        }

        createNotificationChannel(context, channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT,
                Notification.VISIBILITY_PUBLIC);

        return channelId;
    }

    /**
     * Create a notification channel when it is needed.
     *
     * @param context              Context
     * @param channelId            Channel ID
     * @param name                 Channel name
     * @param importance           The importance or priority of this notification channel
     * @param lockscreenVisibility The visibility of notifications in this channel on the lockScreen
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context, String channelId,
                                                 CharSequence name, int importance, int lockscreenVisibility) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        // A null sound makes notifications on this channel post silently.
        channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.setLockscreenVisibility(lockscreenVisibility);

        manager.createNotificationChannel(channel);
    }

    /**
     * Picks a label from two settings. With auto clean on, a level above 1 gives level_one and 1
     * or less gives level_two. With auto clean off, above 1 gives level_two and 1 or less gives
     * level_three. Example: level 2 with auto clean off yields level_two.
     */
    public static String getPrivacyLevelText(Context context) {
        String privacyLevel;
        int level = BrowserSettings.getInstance().getPrivacyLevel();
        boolean isEnabled = BrowserSettings.getInstance().isAutoCleanHistoryEnabled();
        if (isEnabled) {
            if (level > 1) {
                privacyLevel = context.getString(R.string.level_one);
            } else {
                privacyLevel = context.getString(R.string.level_two);
            }
        } else {
            if (level > 1) {
                privacyLevel = context.getString(R.string.level_two);
            } else {
                privacyLevel = context.getString(R.string.level_three);
            }
        }

        return privacyLevel;
    }

    /**
     * Set the time for cleaning history.
     *
     * @param context Context
     * @return always true
     */
    public static boolean scheduleCleanHistory(Context context) {
        // When auto clean is off, this returns without touching any alarm set earlier; every path
        // returns true.
        if (BrowserSettings.getInstance().isAutoCleanHistoryEnabled()) {
            Intent intent = new Intent(context, NotificationReceiver.class);

            cancelCleanHistoryAlarm(context);
            // marks the broadcast as the cleaning-history action
            intent.setAction("com.zalvilor.android.browser.action.CLEANING_HISTORY");
            AlarmManager manager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // The NotificationReceiver component, the action and request code 0 must match those
            // in cancelCleanHistoryAlarm. PendingIntent matching ignores extras, so these fields
            // alone decide which alarm cancel finds.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            if (null != manager) {
                // Clean history in two days or in one day
                if (new HistoryDataHelper().hasHistory(context)) {
                    // 172800000 ms is 2 × 24 × 60 × 60 × 1000, that is 48 hours, and the 86400000
                    // ms below is 24 hours. RTC_WAKEUP wakes the device at that wall-clock time,
                    // and setExact asks the system not to defer it.
                    manager.setExact(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + 172800000L,
                            pendingIntent);
                } else {
                    manager.setExact(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + 86400000L,
                            pendingIntent);
                }

            }
        }
        return true;
    }

    /**
     * Cancel the alarm for cleaning history if it is existing.
     *
     * @param context Context
     */
    public static void cancelCleanHistoryAlarm(Context context) {
        // Builds an intent equal to the one in scheduleCleanHistory; any difference in component,
        // action or request code would leave the scheduled alarm in place.
        Intent intent = new Intent(context, NotificationReceiver.class);
        // marks the broadcast as the cleaning-history action
        intent.setAction("com.zalvilor.android.browser.action.CLEANING_HISTORY");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        if (null != manager) {
            manager.cancel(pendingIntent);
        }
    }

    /**
     * Posts a short-lived notice showing the URL. Tapping it opens BrowserActivity with
     * ACTION_VIEW, the URL as data and EXTRA_NOTIFICATION_URL; the notice is removed 2000 ms after
     * posting whether or not it was tapped.
     */
    public static void showCopyNotification(Context context, String url) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created again on each call; IMPORTANCE_HIGH lets the notice appear as
            // a heads-up on O and later.
            NotificationChannel notificationChannel = new NotificationChannel(COPY_CHANNEL_ID, "copy", NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, COPY_CHANNEL_ID);
        builder.setContentTitle("")//设置标题
                .setContentText(url)//设置内容
                .setNumber(10) //设置数字
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher_browser) //设置图标
                .setLocalOnly(true) //设置该Notification是否仅显示在本地，不会同步到穿戴式设备，默认为false
                .setDefaults(Notification.DEFAULT_ALL);
        // The content intent is set on the built Notification rather than through the builder, so
        // it must be assigned before notify is called.
        Notification notification = builder.build();

        Intent intent = new Intent (context, BrowserActivity.class);
        intent.putExtra(EXTRA_NOTIFICATION_URL,url);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PendingIntent contentIntent = PendingIntent.getActivity (context, DEFAULT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        //使用 FLAG_AUTO_CANCEL 和 FLAG_ONGOING_EVENT 可以设置一直显示或自动消失
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notificationManager != null) {
            notificationManager.notify(COPY_NOTIFICATION_ID, notification);
            // new Handler() binds to the calling thread's Looper, so this method has to run on a
            // thread that has one, normally the main thread; the delayed cancel runs on that same
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(COPY_NOTIFICATION_ID);
                }
            }, 2000);
        }
    }

}
