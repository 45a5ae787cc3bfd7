/*
 * Drives the home screen and the search page laid over it. The constructor builds the search card,
 * then the search page inside searchContainer, then the incognito home view, and wires the card
 * and the page back to this object. startSearch shows the page with text already filled in, and
 * backToHome hides it along with the keyboard. Every submission goes through onSearchWithSource,
 * which hides the page first, may record the typed text, turns the text into a URL and loads it in
 * the current tab. The page's open or closed state is not stored in a field; it is read from
 * searchContainer's visibility.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvilor.android.browser.homepages.incognito.MainIncognitoView;
import com.zalvilor.android.browser.search.SearchEnginePreference;
import com.zalvilor.android.browser.util.InputMethodUtils;
import com.zalvilor.android.browser.util.WebAddress;
import com.zalvilor.android.browser.view.NewUrlSearchView;
import com.zalvilor.android.browser.view.SearchCardView;

/**
 * Controller of the home screen: the incognito home page with its search card, and the search
 * page (NewUrlSearchView) laid over the browser when the card is tapped. What the search page
 * submits opens in the current tab, a search text through the current search engine.
 */
public class ViewPageController implements NewUrlSearchView.OnSearchUrl {

    /** Icons of the built-in search engines, in the order of R.array.custom_search_engine. */
    public static final int[] SEARCH_ENGINE_ICONS = {
            R.drawable.ic_search_engine_google, R.drawable.ic_search_engine_bing,
            R.drawable.ic_search_engine_yahoo, R.drawable.ic_search_engine_duckduckgo
    };

    private final Activity activity;
    private final Controller controller;
    /**
     * Its visibility is the search page's state: startSearch sets it VISIBLE, backToHome sets it
     * GONE, and isSearchPageVisible reads it.
     */
    private final ViewGroup searchContainer;
    private final SearchCardView searchCardView;
    private final NewUrlSearchView searchView;
    private final MainIncognitoView homeView;

    public ViewPageController(Activity activity, Controller controller, final BaseUi ui, ViewGroup searchContainer) {
        this.activity = activity;
        this.controller = controller;
        this.searchContainer = searchContainer;
        // The card is created before the search page because NewUrlSearchView takes it as a
        // constructor argument.
        searchCardView = (SearchCardView) LayoutInflater.from(activity).inflate(R.layout.search_card_layout, null);
        searchView = new NewUrlSearchView(activity, searchCardView, this);
        // Registers this object as the OnSearchUrl listener, so the page's submissions arrive at
        // onSearch or onSearchWithSource below.
        searchView.setSearchListener(this);
        searchContainer.addView(searchView);
        // setup receives searchView, so it can only run after the search page exists.
        searchCardView.setup(controller, searchView, this);
        // Settings taps on the card are handed to the BaseUi passed to the constructor, which is
        // why ui is final.
        searchCardView.setClickListener(new SearchCardView.ClickListener() {
            @Override
            public void onSettingClick(View v, UiController uiController) {
                ui.onSettingClick(v, uiController);
            }
        });
        // Built last; because it receives this controller, the card and the search page already
        // exist when it is made.
        homeView = new MainIncognitoView(activity, this);
    }

    /** The card the home page puts on top; it has no parent until the home page takes it. */
    public SearchCardView getSearchCardView() {
        return searchCardView;
    }

    /** The card also keeps which home page mode (floating button or content page) is shown. */
    public SearchCardView getIncognitoController() {
        return searchCardView;
    }

    public MainIncognitoView getHomeView() {
        return homeView;
    }

    public UiController getController() {
        return controller;
    }

    /**
     * text must not be null, because its length sets the cursor. The page is reset, the field is
     * filled, and the cursor goes after the last character (for "abc", selection 3). Only then is
     * the page shown and focused.
     */
    public void startSearch(String text) {
        searchView.resetState();
        EditText editText = searchView.getSearchEditText();
        editText.setText(text);
        editText.setSelection(text.length());
        // The container is shown before requestFocus because a view that is GONE cannot take
        // focus.
        searchContainer.setVisibility(View.VISIBLE);
        editText.requestFocus();
    }

    public boolean isSearchPageVisible() {
        return searchContainer.getVisibility() == View.VISIBLE;
    }

    public void backToHome() {
        // Hides the soft keyboard and dismisses the page's clipboard view before the container
        // goes GONE. onSearchWithSource runs this first on every submission.
        InputMethodUtils.hideSoftInput(activity);
        searchView.dismissClipboard();
        searchContainer.setVisibility(View.GONE);
    }

    /** Opens the URL in the current tab (flag and startTime: see UI.openUrl). */
    public void openUrl(String url, boolean flag, long startTime) {
        // Loads into the tab that the controller's TabControl reports as current.
        controller.loadUrl(controller.getTabControl().getCurrentTab(), url);
    }

    @Override
    public void onSearch(String url, boolean fromSearchEngine) {
        // Forwards with saveToDb false, so nothing is recorded, and with the text itself as the
        // source.
        onSearchWithSource(url, false, url);
    }

    /**
     * A URL opens in full form (http:// added when it names no scheme; about:, data: and
     * javascript: URLs as written); other text is searched with the current engine. What was
     * typed is kept for suggestions and the search history when saveToDb says so.
     */
    @Override
    public void onSearchWithSource(String text, boolean saveToDb, String source) {
        // The search page is hidden before anything is loaded, so it never stays over the result.
        backToHome();
        if (saveToDb) {
            // Stores source rather than text, so the recorded input can differ from what is
            // opened.
            DatabaseManager.getInstance().saveInput(source);
        }
        String url = text;
        // Example: "cats" is not a URL, so it becomes the current engine's search URI for "cats".
        // Text that UrlUtils accepts as a URL is expanded by WebAddress instead.
        if (!UrlUtils.isUrl(text)) {
            url = SearchEnginePreference.getdefaultSelectEngine(activity).getSearchUriForQuery(text);
        } else {
            try {
                // If WebAddress throws, url keeps the raw text assigned above, so that text is
                // loaded exactly as written.
                url = new WebAddress(text).toString();
            } catch (IllegalArgumentException e) {
                // about:, data: and javascript: URLs are no web addresses
            }
        }
        // The current time is passed as startTime.
        openUrl(url, false, System.currentTimeMillis());
    }
}
