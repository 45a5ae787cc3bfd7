package com.zalvilor.android.browser.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.util.AppUtil;

/**
 * The settings screen. It shows the fragment named by PreferenceActivity.EXTRA_SHOW_FRAGMENT:
 * the settings that BrowserSettings reads, or About with the app's version.
 */
public class BrowserPreferencesPage extends Activity {

    public static final String SETTINGS_FRAGMENT_NAME = SettingsFragment.class.getName();
    public static final String ABOUT_FRAGMENT_NAME = AboutFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentName = getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    Fragment.instantiate(this, ABOUT_FRAGMENT_NAME.equals(fragmentName)
                            ? ABOUT_FRAGMENT_NAME : SETTINGS_FRAGMENT_NAME)).commit();
        }
    }

    /** The browser settings, stored in the default shared preferences. */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.browser_preferences);
        }
    }

    /** The app's name and version. */
    public static class AboutFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            Preference version = new Preference(getActivity());
            version.setTitle(R.string.app_privacy_name);
            version.setSummary(getString(R.string.about_version, AppUtil.getVersionName(getActivity())));
            screen.addPreference(version);
            setPreferenceScreen(screen);
        }
    }
}
