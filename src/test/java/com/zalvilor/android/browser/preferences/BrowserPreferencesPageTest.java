/*
 * Opens BrowserPreferencesPage on one fragment at a time through EXTRA_SHOW_FRAGMENT, then checks
 * that its preferences drive BrowserSettings and that the About entries lead where expected.
 * open() builds the activity, drains the looper so the fragment transaction commits, and finds the
 * fragment in android.R.id.content. BrowserSettings is read through its singleton both before and
 * after the checkboxes change, so a change shows up with no separate save step.
 */
package com.zalvilor.android.browser.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import android.webkit.WebView;

import com.meltavia.android.browser.web.ui.webview.WebActivity;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen writes what BrowserSettings reads; About shows the version and opens the
 * page about the default browser in the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPreferencesPageTest {

    private PreferenceFragment open(String fragmentName) {
        BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class,
                new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentName)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) page.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsDefaultsAndChanges() {
        // Defaults on a fresh install: full screen, double-tap quit and skip-saving off, search
        // bar notification and auto clean on, privacy level 2.
        BrowserSettings settings = BrowserSettings.getInstance();
        assertFalse(settings.isFullScreenEnabled());
        assertFalse(settings.isDoubleTapQuitEnabled());
        assertFalse(settings.shouldSkipSavingUrl());
        assertTrue(settings.isSearchBarNotificationEnabled());
        assertTrue(settings.isAutoCleanHistoryEnabled());
        assertEquals(2, settings.getPrivacyLevel());

        PreferenceFragment fragment = open(BrowserPreferencesPage.SETTINGS_FRAGMENT_NAME);
        CheckBoxPreference fullScreen = (CheckBoxPreference) fragment.findPreference("full_screen");
        // setChecked alone changes what the settings read back below; unchecking intelligent_save
        // makes shouldSkipSavingUrl true, so the two are inverses.
        fullScreen.setChecked(true);
        ((CheckBoxPreference) fragment.findPreference("intelligent_save")).setChecked(false);
        assertTrue(settings.isFullScreenEnabled());
        assertTrue(settings.shouldSkipSavingUrl());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheDefaultBrowserPage() {
        PreferenceFragment fragment = open(BrowserPreferencesPage.ABOUT_FRAGMENT_NAME);
        assertEquals("Version v1.1.4.00",
                fragment.getPreferenceScreen().getPreference(0).getSummary().toString());
        // Preference 1 carries an intent; building WebActivity from it shows which URL the web
        // page screen loads.
        Intent page = fragment.getPreferenceScreen().getPreference(1).getIntent();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.content_web);
        assertEquals(Constants.URL_DEFAULT_BROWSER_INFO, shadowOf(webView).getLastLoadedUrl());
    }
}
