/*
 * Hosts one of two nested preference fragments in the content view, chosen from the launch
 * intent's extra. SettingsFragment loads its entries from XML and opens a popup to choose the
 * search engine. It also listens for preference changes while resumed, passing strict-mode changes
 * to NotificationCenter and turning the search bar notification on or off. AboutFragment builds
 * its screen in code and links to an in-app web page.
 */
package com.zalvilor.android.browser.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.briteria.framework.notification.NotificationCenter;
import com.meltavia.android.browser.web.ui.webview.WebActivity;
import com.meltavia.android.browser.web.ui.webview.WebConstants;
import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.search.SearchEnginePreference;
import com.zalvilor.android.browser.util.AppUtil;
import com.zalvilor.android.browser.util.Constants;
import com.zalvilor.android.browser.util.NotificationUtils;
import com.zalvilor.android.browser.view.SettingEnginePopWindow;

/**
 * The settings screen. It shows the fragment named by PreferenceActivity.EXTRA_SHOW_FRAGMENT:
 * the settings that BrowserSettings reads, or About with the app's version.
 */
public class BrowserPreferencesPage extends Activity {

    /**
     * Full class names: Fragment.instantiate loads them by reflection, and onCreate compares the
     * intent extra against them.
     */
    public static final String SETTINGS_FRAGMENT_NAME = SettingsFragment.class.getName();
    public static final String ABOUT_FRAGMENT_NAME = AboutFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no extra was given; a null extra, like any name other than
        // ABOUT_FRAGMENT_NAME, shows the settings.
        String fragmentName = getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT);
        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    Fragment.instantiate(this, ABOUT_FRAGMENT_NAME.equals(fragmentName)
                            ? ABOUT_FRAGMENT_NAME : SETTINGS_FRAGMENT_NAME)).commit();
        }
    }

    /**
     * The browser settings, stored in the default shared preferences. A strict-mode change makes
     * the home page's content reload.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.browser_preferences);
            // The search engine is chosen in a popup; the entry shows the current one.
            final Preference engine = findPreference("select_search_engine");
            engine.setSummary(SearchEnginePreference.getdefaultSelectEngine(getActivity()).getLabel());
            engine.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The popup's callback reads the stored engine again, so the summary follows a
                    // new choice.
                    new SettingEnginePopWindow(getActivity(), new BaseUi.SelectSearchEngineListener() {
                        @Override
                        public void updateSearchEngine() {
                            engine.setSummary(SearchEnginePreference.getdefaultSelectEngine(getActivity()).getLabel());
                        }
                    }).show(getView());
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered in onResume and removed in onPause, so only changes made while this
            // screen is in front are handled.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            // Unregistered before super.onPause, mirroring the registration after super.onResume.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Posts strict_mode_changed with an empty argument; the new value is not sent, so
            // receivers must read the preference themselves. Keys other than these two are
            // ignored.
            if ("strict_mode".equals(key)) {
                NotificationCenter.getInstance().postNotification("strict_mode_changed", "");
            } else if ("search_bar_notification".equals(key)) {
                // The stored value decides; the default of true applies only when the key has no
                // value. When it is true the notification is shown, otherwise the one with
                // SEARCH_BAR_NOTIFICATION_ID is cancelled.
                if (sharedPreferences.getBoolean(key, true)) {
                    NotificationUtils.showSearchBarNotification(getActivity());
                } else {
                    NotificationUtils.cancelNotification(getActivity(), NotificationUtils.SEARCH_BAR_NOTIFICATION_ID);
                }
            }
        }
    }

    /** The app's name and version, and the page about the default browser. */
    public static class AboutFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The screen is built in code, so this fragment needs no preference XML.
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            Preference version = new Preference(getActivity());
            version.setTitle(R.string.app_privacy_name);
            // about_version is a format string that receives the version name.
            version.setSummary(getString(R.string.about_version, AppUtil.getVersionName(getActivity())));
            screen.addPreference(version);
            Preference info = new Preference(getActivity());
            info.setTitle(R.string.about_default_browser);
            // Tapping the entry starts WebActivity with the default browser info page, using the
            // entry's title as the page title.
            info.setIntent(new Intent(getActivity(), WebActivity.class)
                    .putExtra(WebConstants.URL_KEY, Constants.URL_DEFAULT_BROWSER_INFO)
                    .putExtra(WebConstants.TITLE_KEY, getString(R.string.about_default_browser)));
            screen.addPreference(info);
            // Set last, after both entries have been added.
            setPreferenceScreen(screen);
        }
    }
}
