/*
 * Holds the browser's settings. Each getter reads the default shared preferences at call time, so
 * changes made on the settings screen apply at once, with no reload. Two values live only in
 * memory for the process: full-screen suspension and the chosen SearchEngineInfo. applySettings
 * gives each new WebView the same fixed page settings.
 */
package com.zalvilor.android.browser;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import com.zalvilor.android.browser.app.GlobalContext;
import com.zalvilor.android.browser.search.SearchEngineInfo;

/**
 * The user's browser settings, kept in the default shared preferences that the settings screen
 * (BrowserPreferencesPage) writes. It also sets up the page settings of every new WebView.
 */
public class BrowserSettings {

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

    /**
     * Created on first use; getInstance is synchronized, so threads share one instance.
     */
    private static BrowserSettings instance;

    /** Set while the user has left full screen with the float button; not kept across starts. */
    private boolean fullScreenSuspended;
    /** The engine picked in this run (its name is kept as search_engine); null until one is. */
    private SearchEngineInfo searchEngine;

    public static synchronized BrowserSettings getInstance() {
        if (instance == null) {
            instance = new BrowserSettings();
        }
        return instance;
    }

    /**
     * Background paths (alarms, receivers) reach the settings before any screen, so they are read
     * through the application context that Browser.onCreate gives GlobalContext.
     */
    public SharedPreferences getPreferences() {
        // Fetched on every call; Android keeps one SharedPreferences object per file, so this is
        // not a fresh file read each time.
        return PreferenceManager.getDefaultSharedPreferences(GlobalContext.getInstance().getContext());
    }

    public boolean isSearchBarNotificationEnabled() {
        return getPreferences().getBoolean(PREF_SEARCH_BAR_NOTIFICATION, true);
    }

    public boolean isHistoryNotificationEnabled() {
        return getPreferences().getBoolean(PREF_HISTORY_NOTIFICATION, true);
    }

    /** The history-cleaning reminder is the history notification. */
    public boolean isCleanHistoryNotificationEnabled() {
        return isHistoryNotificationEnabled();
    }

    public boolean isAutoCleanHistoryEnabled() {
        return getPreferences().getBoolean(PREF_AUTO_CLEAN_HISTORY, true);
    }

    /** 1 is normal, 2 is high. */
    public int getPrivacyLevel() {
        // The level is stored as a string and parsed here; with no value it is 2, and a
        // non-numeric string throws NumberFormatException.
        return Integer.parseInt(getPreferences().getString(PREF_PRIVACY_LEVEL, "2"));
    }

    public boolean isFullScreenEnabled() {
        return getPreferences().getBoolean(PREF_FULL_SCREEN, false);
    }

    public boolean isFullScreenSuspended() {
        return fullScreenSuspended;
    }

    public void setFullScreenSuspended(boolean suspended) {
        fullScreenSuspended = suspended;
    }

    public boolean isDoubleTapQuitEnabled() {
        return getPreferences().getBoolean(PREF_DOUBLE_TAP_QUIT, false);
    }

    /** The page is saved on a double-tap quit only while intelligent save is on. */
    public boolean shouldSkipSavingUrl() {
        // The result is inverted: intelligent save defaults to on, so this returns false and the
        // URL is saved.
        return !getPreferences().getBoolean(PREF_INTELLIGENT_SAVE, true);
    }

    /** Strict mode; the home page sends it as the content requests' "strict" flag. */
    public boolean isStrictMode() {
        return getPreferences().getBoolean(PREF_STRICT_MODE, false);
    }

    public String getSearchEngineName() {
        // "google" when no engine name has been stored.
        return getPreferences().getString(PREF_SEARCH_ENGINE, "google");
    }

    public SearchEngineInfo getSearchEngineInfo() {
        // Null until setSearchEngine is called in this process; nothing here loads it from
        // search_engine.
        return searchEngine;
    }

    public void setSearchEngine(SearchEngineInfo searchEngine) {
        this.searchEngine = searchEngine;
    }

    public void setEngineAutoSwitch(boolean autoSwitch) {
        // apply writes the change in the background and returns at once.
        getPreferences().edit().putBoolean(PREF_ENGINE_AUTO_SWITCH, autoSwitch).apply();
    }

    /** Sets up a new WebView's page settings. */
    public void applySettings(WebSettings settings) {
        // Every WebView gets the same settings, whatever the stored preferences hold.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
    }

    /** Nothing is kept per WebView, so there is nothing to let go. */
    public void stopManagingSettings(WebSettings settings) {
    }
}
