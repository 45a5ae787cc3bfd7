/*
 * Starts a BrowserActivity on a page, opens the main popup menu by clicking either the rl_setting
 * area or title_menu, and clicks rows in it. It then checks tab state, reloads, started intents
 * and bookmark status. openMenu takes the latest popup window recorded for the application, so
 * each row click must use the menu just opened; click also requires that a row dismisses the menu.
 * tearDown destroys started activities between tests.
 */
package com.zalvilor.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.widget.PopupWindow;

import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main menu, opened from the search card's settings area and the title bar's menu button:
 * forward from the home page, refresh, the bookmark star, settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureMenuTest {

    /**
     * Both the popup window and the UI's own isMenuShowing flag must report the menu as open.
     */
    private PopupWindow openMenu(BrowserActivity activity, int anchorId) {
        activity.findViewById(anchorId).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertTrue(activity.getController().getUi().isMenuShowing());
        return menu;
    }

    private void click(PopupWindow menu, int rowId) {
        menu.getContentView().findViewById(rowId).performClick();
        assertFalse(menu.isShowing());
    }

    @After
    public void tearDown() {
        BrowserActivityTest.destroyStarted();
    }

    @Test
    public void forwardFromHomeRefreshAndSettings() {
        BrowserActivity activity = BrowserActivityTest.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/"))).get();
        Tab tab = activity.getController().getTabControl().getCurrentTab();
        // Back from the first page leaves the tab on its home page while it still holds the page,
        // which is why the forward row must be enabled.
        activity.onBackPressed();
        assertTrue(tab.isHomePage());

        PopupWindow menu = openMenu(activity, R.id.rl_setting);
        assertTrue(menu.getContentView().findViewById(R.id.menu_forward).isEnabled());
        click(menu, R.id.menu_forward);
        assertFalse(tab.isHomePage());
        // Forward brings the tab's WebView back into view in place of the home page.
        assertSame(tab.getWebView(), BrowserActivityTest.shown(activity));

        click(openMenu(activity, R.id.title_menu), R.id.menu_refresh);
        // The refresh row must cause exactly one reload on that WebView.
        assertEquals(1, shadowOf(tab.getWebView()).getReloadInvocations());

        click(openMenu(activity, R.id.title_menu), R.id.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Settings starts BrowserPreferencesPage and names its settings fragment through
        // EXTRA_SHOW_FRAGMENT.
        assertEquals(BrowserPreferencesPage.class.getName(), settings.getComponent().getClassName());
        assertEquals(BrowserPreferencesPage.SETTINGS_FRAGMENT_NAME,
                settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }

    @Test
    public void bookmarkStarAddsAndRemovesTheCurrentPage() {
        BrowserActivity activity = BrowserActivityTest.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/"))).get();
        Controller controller = activity.getController();
        // Pushing a history entry gives the shadow WebView a current URL for the bookmark check to
        // use.
        shadowOf(controller.getCurrentWebView()).pushEntryToHistory("http://a.example/");
        assertFalse(controller.isCurrentPageBookmarked());

        click(openMenu(activity, R.id.title_menu), R.id.menu_bookmark);
        assertTrue(controller.isCurrentPageBookmarked());

        PopupWindow menu = openMenu(activity, R.id.title_menu);
        // Once the page is bookmarked the star row shows as selected, and clicking it again
        // removes the bookmark.
        assertTrue(menu.getContentView().findViewById(R.id.menu_bookmark).isSelected());
        click(menu, R.id.menu_bookmark);
        assertFalse(controller.isCurrentPageBookmarked());
    }
}
