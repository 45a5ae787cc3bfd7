package com.zalvilor.android.browser.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.UrlUtils;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.adapter.UrlSortAdapter;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.siteinput.KeyboardListener;
import com.zalvilor.android.browser.siteinput.SiteInputPopview;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.briteria.framework.network.NetworkHelper;
import com.zalvilor.android.browser.util.SearchEngineUtils;
import com.briteria.framework.log.NLog;

import java.util.HashMap;

/**
 * 搜索框页面
 */
public class NewUrlSearchView extends FrameLayout implements TextWatcher, View.OnClickListener, BaseUi.SelectSearchEngineListener {

    private static final String TAG = "UrlSearchView";

    /**
     * These are the clear-button states. The value is also stored as the button's tag, which
     * clearClickListener reads back.
     */
    private static final int CLEAR_STATE_VISIBLE = 1;

    private static final int CLEAR_STATE_HIDDEN = 0;

    /**
     * Debounce in milliseconds between an edit and the candidate lookup.
     */
    private static final int SEARCH_DELAY = 10;

    /**
     * Passed to the history page to mean that no page is selected.
     */
    private static final int NO_SELECTION = -1;

    /**
     * Down-to-up time above which a touch selects the text instead of placing the cursor.
     */
    private static final int LONG_PRESS_MS = 500;

    private EditText searchEditText;

    private ListView candidateList;

    private ImageView clearButton;

    private OnSearchUrl searchListener;

    private UrlSortAdapter sortAdapter;

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set by setClearButtonState. In the hidden state the click does nothing,
            // so the text is only cleared while the button is marked visible.
            int currentState = (Integer) v.getTag();
            switch (currentState) {
                case CLEAR_STATE_VISIBLE:
                    searchEditText.setText("");
                    setClearButtonState(CLEAR_STATE_HIDDEN);
                    break;
            }
        }
    };

    private ImageView searchEngineIcon;

    private ImageView backHomeCancelButton;

    private boolean isIncognito = false;

    private ImageView performSearchButton;

    private LinearLayout browserInfoLayout;

    private FrameLayout browserRecordContainer;

    private FrameLayout candidateContainer;

    private Handler mainHandler;

    private ClipboardPopWindow clipboardPopWindow;

    private int candidateIndex;

    private SiteInputPopview siteInputPopview;

    private BaseUi.SelectSearchEngineListener engineListener;

    /**
     * Event time of the last ACTION_DOWN on the edit box, compared against the time of ACTION_UP.
     */
    private long lastDownTime;

    private SearchHistoryPage searchHistoryPage;

    /**
     * Set by resetState and consumed by the next onTextChanged that runs while the search page is
     * visible.
     */
    private boolean pendingReset = false;
    private LinearLayout cancelLayout;

    private RelativeLayout searchEngineLayout;

    private ViewPageController viewPageController;

    public NewUrlSearchView(Context context) {
        super(context);
        initViews();
    }

    public NewUrlSearchView(Context context, BaseUi.SelectSearchEngineListener listener, ViewPageController viewPageController) {
        super(context);
        engineListener = listener;
        this.viewPageController = viewPageController;

        initViews();
    }

    public void clearSearchText() {
        searchEditText.setText("");
    }

    /**
     * Called from both constructors; it builds the views, wires the listeners and creates both
     * handlers. The context must be a BrowserActivity or this throws, because candidate lookups
     * are queued on that activity's worker thread.
     */
    private void initViews() {
        View view = View.inflate(getContext(), R.layout.view_url_search, this);
        searchEditText = (EditText) findViewById(R.id.et_view_url_search);
        searchEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);

        candidateList = (ListView) findViewById(R.id.view_url_list);
        clearButton = (ImageView) findViewById(R.id.iv_view_url_txt_clear);
        browserInfoLayout = (LinearLayout) view.findViewById(R.id.browser_info);
        searchEngineLayout = (RelativeLayout) view.findViewById(R.id.rl_search_engine);
        browserRecordContainer = (FrameLayout) view.findViewById(R.id.browser_record);
        candidateContainer = (FrameLayout) view.findViewById(R.id.url_search_candidate);
        backHomeCancelButton = (ImageView) view.findViewById(R.id.back_home_cancel);
        backHomeCancelButton.setOnClickListener(this);

        // isIncognito is still its initial false when a constructor runs this, so the history page
        // is always created here. setIncognito later changes only what is shown and saved.
        if (!isIncognito) {
            searchHistoryPage = new SearchHistoryPage(getContext());
            // A tap on an item's button only fills the box and moves the cursor to the end, while
            // a tap on the item itself also runs the search.
            searchHistoryPage.setOnItemButtonClickListener(new SearchHistoryPage.OnItemButtonClickListener() {
                @Override
                public void onItemClick(String url) {
                    if (searchEditText != null && !TextUtils.isEmpty(url)) {
                        searchEditText.setText(url);
                        searchEditText.setSelection(url.length());
                    }
                }
            });


            searchHistoryPage.setOnItemClickListener(new SearchHistoryPage.OnItemClickListener() {
                @Override
                public void onItemClick(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        if (searchEditText != null) {
                            searchEditText.setText(url);
                            searchEditText.setSelection(url.length());
                        }
                        performSearch(url);
                    }
                }
            });
            browserRecordContainer.addView(searchHistoryPage.getView());
        }
        searchEngineIcon = (ImageView) view.findViewById(R.id.select_search_engine_icon);
        performSearchButton = (ImageView) view.findViewById(R.id.perform_search_url);
        cancelLayout = (LinearLayout) view.findViewById(R.id.ll_view_url_cancel);
        cancelLayout.setOnClickListener(this);

        // Starting state for empty text: the info panel, search button and clear button are
        // hidden.
        browserInfoLayout.setVisibility(View.GONE);
        performSearchButton.setVisibility(View.GONE);
        setClearButtonState(CLEAR_STATE_HIDDEN);
        // 候选词
        sortAdapter = new UrlSortAdapter(getContext(), null, this);
        candidateList.setAdapter(sortAdapter);
        siteInputPopview = new SiteInputPopview();
        setListeners();
        Context context = getContext();
        if (context instanceof BrowserActivity) {
            BrowserActivity activity = (BrowserActivity) context;
            // Handler on the worker looper: afterTextChanged posts searchRunnable here, and it
            // reaches the UI again through mainHandler.
            searchHandler = new Handler(activity.getWorkerThread().getLooper());
        } else {
            throw new RuntimeException("Context is not MainActivity!");
        }
        SearchEngineUtils.setEngineIcon(context, searchEngineIcon);
        clipboardPopWindow = new ClipboardPopWindow(getContext(), searchEditText);
        // Bound to the looper of the thread running the constructor; searchRunnable posts its UI
        // work through it.
        mainHandler = new Handler();
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    private void setListeners() {
        candidateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                UrlSortAdapter.ViewHolder holder = (UrlSortAdapter.ViewHolder) view.getTag();
                // Rows marked dirty ignore clicks. A header row with text is searched through
                // performSearch, which logs it and may save it; any other row's display name goes
                // straight to onSearch with fromSearchEngine false.
                if (!holder.dirty) {
                    if (searchListener != null) {
                        String url = holder.urlInfo.getDisplayname();
                        // 点击搜索短语是应该去搜索
                        if (holder.urlInfo.isHeader() && !TextUtils.isEmpty(url)) {
                            performSearch(url);
                        } else {
                            searchListener.onSearch(url, false);
                        }

                    }
                }

            }
        });
        clearButton.setOnClickListener(clearClickListener);
        searchEngineIcon.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        setupTouchSelection();

        searchEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter acts, so one press searches once. The Enter event is
                // consumed even when the text is empty or no listener is set, so the box never
                // receives it.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (searchListener != null) {
                        String url = searchEditText.getText().toString();
                        if (TextUtils.isEmpty(url)) {
                            return true;
                        }
                        performSearch(url);
                    }
                    return true;
                }

                return false;
            }
        });
        searchEditText.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardListener(searchEditText) {
            @Override
            public void keyboardStatusChanged(boolean isOpen, @Nullable KeyboardInfo keyboardInfo) {
                // The site-input row is shown only in portrait, sized by the keyboard height and
                // told whether the box is empty. Closing the keyboard always hides it.
                if (isOpen) {
                    if (!DisplayUtil.isLandscape(NewUrlSearchView.this.getContext())) {
                        siteInputPopview.show(NewUrlSearchView.this.getContext(), (int) keyboardInfo.height, TextUtils.isEmpty(searchEditText.getText()));
                    }
                } else {
                    if (siteInputPopview != null) {
                        siteInputPopview.hide();
                    }
                }
            }
        });
        siteInputPopview.setOnKeyClickListener(new SiteInputPopview.OnKeyClickListener() {
            @Override
            public void OnKeyClick(View v, String key) {
                if (!TextUtils.isEmpty(key)) {
                    try {
                        // Appends the key text and puts the cursor after it; for example, text
                        // "ab" plus key "cd" gives "abcd" with the cursor at 4.
                        String result = searchEditText.getText() + key;
                        searchEditText.setText(searchEditText.getText() + key);
                        searchEditText.setSelection(result.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void resetInputPopup() {
        if (siteInputPopview != null) {
            siteInputPopview.hide();
        }
        candidateIndex = 0;
    }

    private void performSearch(String url) {
        HashMap<String, String> map = new HashMap<>();
        if (NetworkHelper.getInstance().isNetworkConnected()) {
            map.put("search_page_nums_network", "search_page_nums_network");
        } else {
            map.put("search_page_nums_network", "search_page_nums_no_network");
        }
        OALogger.reportEvent("search_page_nums", map);
        if (url.startsWith("market://")) {

            if (viewPageController.getController() != null && ((Controller) viewPageController.getController()).handleMarketUrl(url)) {
                return;
            }
        }
        if (UrlUtils.isUrl(url)) {
            UrlUtils.handleUrl(getContext(), url);
        }
        searchListener.onSearchWithSource(url, !isIncognito, url);
    }

    public void setSearchListener(OnSearchUrl listener) {
        searchListener = listener;
    }

    /**
     * Keeps visibility and tag in step. The hidden state uses INVISIBLE, so the button keeps its
     * space in the layout, and any other value changes nothing.
     */
    private void setClearButtonState(int state) {
        switch (state) {
            case CLEAR_STATE_HIDDEN:
                clearButton.setVisibility(View.INVISIBLE);
                clearButton.setTag(CLEAR_STATE_HIDDEN);
                break;
            case CLEAR_STATE_VISIBLE:
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setTag(CLEAR_STATE_VISIBLE);
                break;
        }
    }

    /**
     * Runs on the worker thread. Both posts go to the main looper in order: the list is disabled,
     * UrlSortAdapter.search runs with the text current at that moment, and only then is the list
     * re-enabled.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (searchEditText) {
                try {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            candidateList.setEnabled(false);
                            final String searchText = searchEditText.getText().toString();
                            sortAdapter.search(searchText);
                        }
                    });
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            candidateList.setEnabled(true);
                        }
                    });
                }
            }
        }
    };

    private Handler searchHandler;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The listener is reinstalled on each change but reads the text when clicked, so it
        // searches whatever the box holds at that time; empty text is ignored.
        performSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = searchEditText.getText().toString();
                if (!TextUtils.isEmpty(url)) {
                    performSearch(url);
                }
            }
        });
        // The site-input keys get the labels for either an empty or a non-empty box.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            siteInputPopview.updateKeyLabels(true);
        } else {
            siteInputPopview.updateKeyLabels(false);
        }
        // After resetState, the first change seen while the search page is visible keeps the
        // candidates hidden and shows the clear and search buttons. It also clears the flag and
        // skips the normal layout below.
        if (pendingReset && viewPageController.isSearchPageVisible()) {
            candidateContainer.setVisibility(GONE);
            clearButton.setVisibility(VISIBLE);
            performSearchButton.setVisibility(VISIBLE);
            backHomeCancelButton.setVisibility(GONE);
            pendingReset = false;
            return;
        }
        clipboardPopWindow.dismiss();
        candidateContainer.setVisibility(VISIBLE);
        // Whitespace-only text counts as empty here: the history panel shows (unless incognito)
        // and the back button replaces clear and search. Example: "  " shows history, while "a"
        // shows the info panel.
        if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
            browserInfoLayout.setVisibility(GONE);
            browserRecordContainer.setVisibility(isIncognito ? GONE : VISIBLE);
            clearButton.setVisibility(GONE);
            backHomeCancelButton.setVisibility(VISIBLE);
            performSearchButton.setVisibility(GONE);
        } else {
            browserInfoLayout.setVisibility(isIncognito ? GONE : VISIBLE);
            browserRecordContainer.setVisibility(GONE);
            clearButton.setVisibility(VISIBLE);
            performSearchButton.setVisibility(VISIBLE);
            backHomeCancelButton.setVisibility(GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancels a still-pending lookup before queuing a new one, so edits less than SEARCH_DELAY
        // apart trigger one lookup for the latest text.
        searchHandler.removeCallbacks(searchRunnable);
        searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);

        String text = "";
        try {
            text = searchEditText.getText().toString();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Unlike onTextChanged, this check uses untrimmed text, so a lone space marks the clear
        // button visible.
        if (!TextUtils.isEmpty(text)) {
            setClearButtonState(CLEAR_STATE_VISIBLE);
        } else {
            setClearButtonState(CLEAR_STATE_HIDDEN);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_home_cancel) {
            viewPageController.backToHome();
        } else if (v.getId() == R.id.select_search_engine_icon) {
            // The home card is told first; it refreshes its icon and then this page's.
            new SelectEnginePopWindow(getContext(), engineListener).show(v, false);
        }
    }

    /**
     * Reloads the icon for the current engine as the SelectSearchEngineListener callback;
     * refreshSearchEngineIcon does the same for resetState.
     */
    @Override
    public void updateSearchEngine() {
        SearchEngineUtils.setEngineIcon(getContext(), searchEngineIcon);
    }

    public void refreshSearchEngineIcon() {
        SearchEngineUtils.setEngineIcon(getContext(), searchEngineIcon);
    }

    /**
     * onSearch carries candidate-row and list clicks. onSearchWithSource carries queries from
     * performSearch, with whether to save them and their source text.
     */
    public interface OnSearchUrl {
        void onSearch(String url, boolean fromSearchEngine);

        void onSearchWithSource(String url, boolean saveToDb, String source);
    }

    /**
     * Prepares the page for reuse: it clears the history page selection, arms pendingReset for the
     * next text change, reloads the engine icon and hides the site-input row.
     */
    public void resetState() {
        if (!isIncognito) {
            searchHistoryPage.onPageSelected(NO_SELECTION);
        }
        pendingReset = true;
        refreshSearchEngineIcon();
        if (siteInputPopview != null) {
            siteInputPopview.hide();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (siteInputPopview != null) {
            siteInputPopview.hide();

        }
        // When the box takes focus in portrait, the keyboard is hidden and shown again so it is
        // laid out for the new orientation. The site-input row is hidden either way and comes back
        // through the keyboard listener when the keyboard opens.
        if (searchEditText != null && searchEditText.requestFocus()) {
            if (!DisplayUtil.isLandscape(getContext())) {
                NLog.error(TAG, "修正软键盘");
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                imm.showSoftInput(searchEditText, 0);
            }
        }
    }

    /**
     * Read by the history-panel visibility, resetState and the saveToDb flag in performSearch; it
     * does not remove the history page created in initViews.
     */
    public void setIncognito(boolean incognito) {
        isIncognito = incognito;
    }

    public void dismissClipboard() {
        if (clipboardPopWindow != null) {
            clipboardPopWindow.dismiss();
        }
    }

    /**
     * On ACTION_UP after a press longer than LONG_PRESS_MS, this selects from 0 to the trimmed
     * text length and consumes the event. For example, down at 1000 ms and up at 1600 ms gives 600
     * > 500. Shorter touches return false and get normal handling.
     */
    private void setupTouchSelection() {
        searchEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastDownTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        // a long press selects the whole text
                        if (event.getEventTime() - lastDownTime > LONG_PRESS_MS) {
                            searchEditText.setSelection(0, searchEditText.getText().toString().trim().length());
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }
}
