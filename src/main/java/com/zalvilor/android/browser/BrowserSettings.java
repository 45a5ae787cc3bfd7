package com.zalvilor.android.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import com.briteria.framework.notification.NotificationCenter;
import com.zalvilor.android.browser.app.GlobalContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's browser settings, kept in the default shared preferences that the settings screen
 * (BrowserPreferencesPage) writes. It also applies the page settings to every WebView it manages.
 */
public class BrowserSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String PREF_SEARCH_BAR_NOTIFICATION = "search_bar_notification";
    private static final String PREF_HISTORY_NOTIFICATION = "history_notification";
    private static final String PREF_AUTO_CLEAN_HISTORY = "auto_clean_history";
    private static final String PREF_PRIVACY_LEVEL = "privacy_level";
    private static final String PREF_FULL_SCREEN = "full_screen";
    private static final String PREF_DOUBLE_TAP_QUIT = "double_tap_quit";
    private static final String PREF_INTELLIGENT_SAVE = "intelligent_save";
    private static final String PREF_STRICT_MODE = "strict_mode";
    private static final String PREF_SEARCH_ENGINE = "search_engine";
    private static final String PREF_ENGINE_AUTO_SWITCH = "engine_auto_switch";

    private static BrowserSettings instance;

    private final SharedPreferences preferences;
    private final List<WebSettings> managedSettings = new ArrayList<>();
    /** Set while the user has left full screen with the float button; not kept across starts. */
    private boolean fullScreenSuspended;

    private BrowserSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Background paths (alarms, receivers) reach this before any screen, so it takes the
     * application context from GlobalContext, which Browser.onCreate sets up.
     */
    public static synchronized BrowserSettings getInstance() {
        if (instance == null) {
            instance = new BrowserSettings(GlobalContext.getInstance().getContext());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isSearchBarNotificationEnabled() {
        return preferences.getBoolean(PREF_SEARCH_BAR_NOTIFICATION, true);
    }

    public boolean isHistoryNotificationEnabled() {
        return preferences.getBoolean(PREF_HISTORY_NOTIFICATION, true);
    }

    /** The history-cleaning reminder is the history notification. */
    public boolean isCleanHistoryNotificationEnabled() {
        return isHistoryNotificationEnabled();
    }

    public boolean isAutoCleanHistoryEnabled() {
        return preferences.getBoolean(PREF_AUTO_CLEAN_HISTORY, true);
    }

    /** 1 is normal, 2 is high. */
    public int getPrivacyLevel() {
        return Integer.parseInt(preferences.getString(PREF_PRIVACY_LEVEL, "2"));
    }

    public boolean isFullScreenEnabled() {
        return preferences.getBoolean(PREF_FULL_SCREEN, false);
    }

    public boolean isFullScreenSuspended() {
        return fullScreenSuspended;
    }

    public void setFullScreenSuspended(boolean suspended) {
        fullScreenSuspended = suspended;
    }

    public boolean isDoubleTapQuitEnabled() {
        return preferences.getBoolean(PREF_DOUBLE_TAP_QUIT, false);
    }

    /** The page is saved on a double-tap quit only while intelligent save is on. */
    public boolean shouldSkipSavingUrl() {
        return !preferences.getBoolean(PREF_INTELLIGENT_SAVE, true);
    }

    /** Strict mode; the home page sends it as the content requests' "strict" flag. */
    public boolean isOverseas() {
        return preferences.getBoolean(PREF_STRICT_MODE, false);
    }

    public String getSearchEngineName() {
        return preferences.getString(PREF_SEARCH_ENGINE, "google");
    }

    public void setEngineAutoSwitch(boolean autoSwitch) {
        preferences.edit().putBoolean(PREF_ENGINE_AUTO_SWITCH, autoSwitch).apply();
    }

    /** Sets up a new WebView's page settings and keeps them until stopManagingSettings. */
    public void applySettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        managedSettings.add(settings);
    }

    public void stopManagingSettings(WebSettings settings) {
        managedSettings.remove(settings);
    }

    /** A strict-mode change makes the home page's content reload. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PREF_STRICT_MODE.equals(key)) {
            NotificationCenter.getInstance().postNotification("strict_mode_changed", "");
        }
    }
}
