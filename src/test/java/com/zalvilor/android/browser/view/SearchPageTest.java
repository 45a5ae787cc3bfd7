/*
 * Drives the browser's search page through BrowserActivity under Robolectric, reaching its views
 * through the tab controller, the search container's first child and, where no getter exists,
 * reflection. Each test resets the DatabaseManager and BrowserSettings singletons, so data and
 * settings written by one test do not leak into the next. Helpers open the page from the home
 * search card, type with waits for suggestions produced off the main thread, and press Enter. The
 * tests then read the current tab's URL to see where the input led.
 */
package com.zalvilor.android.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.Tab;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.adapter.UrlSortAdapter;
import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;
import com.zalvilor.android.browser.siteinput.SiteInputPopview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search page as the browser screen joins it: opened from the home search card, typed URLs
 * and searches, suggestions, the site-key bar, the search history, the engine choice, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    private BrowserActivity activity;
    private ViewPageController pages;
    /**
     * searchView and box are looked up once per test, and later page openings reuse them, so the
     * tests rely on the same view being shown again rather than rebuilt.
     */
    private NewUrlSearchView searchView;
    private EditText box;

    @Before
    public void startBrowser() {
        // Clearing the static instance fields makes both singletons rebuild against this test's
        // fresh application instead of keeping a previous test's database handle and preferences.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BrowserSettings.class, "instance", null);
        activity = Robolectric.buildActivity(BrowserActivity.class, new Intent()).setup().get();
        // Idling runs the work queued on the main looper during setup before any view or
        // controller is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        pages = activity.getController().getTabController();
        // The search page is expected to be the first child of search_container.
        searchView = (NewUrlSearchView) ((ViewGroup) activity.findViewById(R.id.search_container)).getChildAt(0);
        box = searchView.getSearchEditText();
    }

    private void openSearch() {
        // Clicking the text field inside the card opens the page; the first test clicks the whole
        // card instead.
        pages.getSearchCardView().findViewById(R.id.search_text).performClick();
    }

    /** Types the text and waits for the suggestions the worker thread asks for. */
    private void type(String text) throws InterruptedException {
        box.setText(text);
        // setText returns before suggestions arrive, so the loop sleeps in 10 ms steps while the
        // main looper has nothing queued, for up to 500 steps or five seconds, and stops once a
        // worker thread posts. The next 300 ms of looper time then runs that result and anything
        // delayed within it. Text that posts nothing waits the full five seconds.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void enter() {
        // Only the key-up of Enter is dispatched, so the box must act on ACTION_UP.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private Tab tab() {
        return activity.getController().getTabControl().getCurrentTab();
    }

    private List<String> suggestions() {
        ListAdapter adapter = ((ListView) searchView.findViewById(R.id.view_url_list)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's ViewHolder tag holds its suggestion, so display names are read from
            // freshly built row views rather than from adapter items.
            shown.add(((UrlSortAdapter.ViewHolder) adapter.getView(i, null, null).getTag()).urlInfo.getDisplayname());
        }
        return shown;
    }

    @Test
    public void cardOpensThePageWhereUrlsOpenTextIsSearchedInputIsSuggestedAndBackReturns() throws Exception {
        pages.getSearchCardView().findViewById(R.id.card_view).performClick();
        assertTrue(pages.isSearchPageVisible());

        enter();
        assertNull(tab().getUrl());

        type("cats");
        enter();
        assertFalse(pages.isSearchPageVisible());
        // Text that is not a URL goes to the default engine as its q query parameter.
        assertEquals("https://www.google.com/search?q=cats", tab().getUrl());

        openSearch();
        type("http://a.example/");
        searchView.findViewById(R.id.perform_search_url).performClick();
        assertEquals("http://a.example/", tab().getUrl());

        openSearch();
        type("market://details?id=x");
        enter();
        // A non-web scheme is handed to another app by an activity start, and the tab keeps the
        // page it had before.
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("http://a.example/", tab().getUrl());

        // The visited-history entry is what puts a URL suggestion ahead of the typed text.
        BrowserHelper.updateVisitedHistory(activity.getContentResolver(), "http://cat.example/", "Cat");
        openSearch();
        // Typing "c" and then "ca" makes the list refresh on each edit; the expected order is the
        // matching history URL first, then the text itself.
        type("c");
        type("ca");
        assertTrue(searchView.findViewById(R.id.view_url_list).isShown());
        assertEquals(Arrays.asList("http://cat.example/", "cats"), suggestions());
        ListView list = searchView.findViewById(R.id.view_url_list);
        // performItemClick needs a row view; clicking row 0 opens that history URL in the current
        // tab.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("http://cat.example/", tab().getUrl());

        openSearch();
        type("");
        // siteInputPopview is reached by reflection because the view exposes no getter; once it is
        // shown, btn_key3 can be found through the activity.
        SiteInputPopview keys = ReflectionHelpers.getField(searchView, "siteInputPopview");
        keys.show(activity, 600, true);
        ((Button) activity.findViewById(R.id.btn_key3)).performClick();
        assertEquals("www.", box.getText().toString());

        searchView.findViewById(R.id.back_home_cancel).performClick();
        assertFalse(pages.isSearchPageVisible());
    }

    @Test
    public void clipboardTextShowsUnderTheBoxAndATapPutsItThere() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "http://copied.example/"));
        openSearch();
        // getLatestPopupWindow gives the most recently shown popup in the whole application, so it
        // is read right after openSearch, before anything else opens one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        assertEquals("http://copied.example/", box.getText().toString());
    }

    @Test
    public void historyPageSearchesAgainAndDeletesAll() throws Exception {
        openSearch();
        type("cats");
        enter();
        openSearch();
        type("dogs");
        enter();

        openSearch();
        RecyclerView history = searchView.findViewById(R.id.recyc_history);
        // Both searches made above are in history; position 1 binds "cats", the earlier one, so
        // the newest entry comes first.
        assertEquals(2, history.getAdapter().getItemCount());
        // Creating and binding a holder directly gives a clickable row without depending on the
        // RecyclerView's layout pass.
        RecyclerView.ViewHolder row = history.getAdapter().createViewHolder(history, 0);
        history.getAdapter().bindViewHolder(row, 1);
        assertEquals("cats", ((TextView) row.itemView.findViewById(R.id.tv_keyword)).getText().toString());
        row.itemView.performClick();
        assertEquals("https://www.google.com/search?q=cats", tab().getUrl());

        openSearch();
        searchView.findViewById(R.id.img_hitory_del_all).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // R.id.positive confirms the delete-all dialog, which must then close.
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, history.getAdapter().getItemCount());
        // The raw query checks storage as well as the adapter, so a list that is cleared only on
        // screen fails here.
        assertEquals(0, DatabaseManager.getInstance().rawQuery("SELECT * FROM InputUrlEntity", null).getCount());
    }

    private void pickEngine(int index) {
        // The engine list is the latest popup shown, and picking a row must close it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView engines = popup.getContentView().findViewById(R.id.lv_select_engine);
        // The row is built by getView with its own click listener and clicked directly, not
        // through a ListView item click.
        engines.getAdapter().getView(index, null, engines).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void engineChosenOnTheSearchPageOrInSettingsIsKeptShownAndUsed() throws Exception {
        SearchCardView card = pages.getSearchCardView();
        openSearch();
        searchView.findViewById(R.id.select_search_engine_icon).performClick();
        // Index 1 must store bing under both search_engine and user_select_engine.
        pickEngine(1);
        assertEquals("bing", BrowserSettings.getInstance().getPreferences().getString("search_engine", null));
        assertEquals("bing", BrowserSettings.getInstance().getPreferences().getString("user_select_engine", null));
        // The home card and the search page must both show the chosen engine's icon, so a choice
        // made on one screen has to reach views outside it.
        for (View shown : Arrays.asList(card, searchView)) {
            ImageView icon = shown.findViewById(R.id.select_search_engine_icon);
            assertEquals(R.drawable.ic_search_engine_bing, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        BrowserPreferencesPage settingsPage = Robolectric.buildActivity(BrowserPreferencesPage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Preference entry = ((PreferenceFragment) settingsPage.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("select_search_engine");
        assertEquals("Bing", entry.getSummary().toString());
        // Calling the click listener directly opens the same engine popup that pickEngine then
        // reads; index 3 must update the summary at once.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        pickEngine(3);
        assertEquals("DuckDuckGo", entry.getSummary().toString());

        openSearch();
        type("cats");
        enter();
        // The search page opened after the choice in settings builds its query URL with the new
        // engine.
        assertEquals("https://duckduckgo.com/?q=cats", tab().getUrl());
    }
}
