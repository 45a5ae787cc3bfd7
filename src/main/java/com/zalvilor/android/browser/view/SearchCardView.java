/*
 * Presents a home-page search card: it routes taps on its search box, incognito discovery icon,
 * settings area and tab switcher to the browser, and logs analytics for them. It also keeps a
 * tab-count badge and the search-engine icon current. Views are looked up once after inflation. At
 * that point the card also registers for tab-count changes, but only if the top activity is a
 * BrowserActivity. The owner must call setup before a search tap or engine callback arrives, and
 * setClickListener before the settings area is tapped, because those paths use the stored
 * collaborators directly. setMode picks the analytics tag sent with search-box clicks, and
 * setState toggles the bottom divider.
 */
package com.zalvilor.android.browser.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.PhoneUi;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.TabControl;
import com.zalvilor.android.browser.UI;
import com.zalvilor.android.browser.UiController;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.homepages.incognito.ContentIncoFragment;
import com.zalvilor.android.browser.util.SearchEngineUtils;
import com.briteria.common.base.ActivityStackHelper;
import com.briteria.framework.notification.NotificationCenter;

import java.util.HashMap;

public class SearchCardView extends RelativeLayout implements View.OnClickListener, BaseUi.SelectSearchEngineListener, TabControl.OnTabCountChangeListener {
    private ImageView searchEngineIcon;
    TextView pageNumberText;
    private ImageView incoIcon;
    private View bottomLine;
    private UiController uiController;
    private BaseUi.SelectSearchEngineListener engineListener;
    /**
     * Analytics source for search-box clicks. Only 1 and 2 are reported; any other value sends the
     * event with no parameters.
     */
    private int mode;
    /**
     * Receives settings-area taps, together with the controller passed to setup.
     */
    private ClickListener clickListener;
    private ViewPageController viewPageController;

    private final static String TAG = "SearchCardView";

    public SearchCardView(Context context) {
        super(context);
    }

    public SearchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Stores the collaborators that onClick and updateSearchEngine use without null checks, so
     * this has to run before either can fire.
     */
    public void setup(UiController uiController, BaseUi.SelectSearchEngineListener engineListener, ViewPageController viewPagerController) {
        this.uiController = uiController;
        this.engineListener = engineListener;
        this.viewPageController = viewPagerController;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void initViews() {
        searchEngineIcon = findViewById(R.id.select_search_engine_icon);
        FrameLayout tabSwitcher = findViewById(R.id.tabswitcher_toolbar);
        final RelativeLayout searchBar = findViewById(R.id.card_view);
        TextView tvSearch = findViewById(R.id.search_text);
        bottomLine = findViewById(R.id.search_card_bottom_line);
        RelativeLayout settingLayout = findViewById(R.id.rl_setting);
        incoIcon = findViewById(R.id.iv_inco_discovery);
        // Every clickable part shares this view's onClick, which dispatches on the view id.
        incoIcon.setOnClickListener(this);
        pageNumberText = findViewById(R.id.page_number_tab_id);
        tvSearch.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        tabSwitcher.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        // Shows the currently configured engine at once instead of waiting for an
        // updateSearchEngine callback.
        refreshSearchEngineIcon();
        Activity activity = ActivityStackHelper.getTopActivity();
        // Registration happens only if the topmost activity is a BrowserActivity when the view
        // inflates; otherwise the page-number text keeps whatever the layout gives it.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).getController().getTabControl().addOnTabCountChangeListener(this);
        }
    }

    @Override
    public void updateSearchEngine() {

        // Redraws the local icon first, then passes the change on to the listener given in setup.
        refreshSearchEngineIcon();
        engineListener.updateSearchEngine();

    }

    @Override
    public void onClick(View v) {
        Activity activity = ActivityStackHelper.getTopActivity();
        switch (v.getId()) {
            case R.id.search_text:
            case R.id.card_view:
                // Opens search with an empty query, then logs the click. For example, mode 2 sends
                // cf=2, while mode 0 sends an empty map.
                viewPageController.startSearch("");
                HashMap<String, String> map = new HashMap<>();
                if (mode == 1) {
                    map.put("cf", String.valueOf(mode));
                } else if (mode == 2) {
                    map.put("cf", String.valueOf(mode));
                }
                OALogger.logEvent("inco_searchbox_click", map);
                break;
            case R.id.iv_inco_discovery:
                HashMap<String, String> mapDis = new HashMap<>();
                mapDis.put("une", String.valueOf(1));
                OALogger.logEvent("private_sitepage_entrance", mapDis);
                // Notify when the incognito content page is already shown, otherwise show it
                if (activity != null) {
                    // The fragment currently in the incognito container decides the branch; a
                    // missing fragment or one of another type leads to a replacement.
                    Fragment blankFragment = activity.getFragmentManager().findFragmentById(R.id.main_inco_fragment);
                    if (blankFragment != null && (blankFragment instanceof ContentIncoFragment)) {
                        NotificationCenter.getInstance().postNotification("strict_mode_changed", "");
                    } else {
                        // commitAllowingStateLoss lets the replace go through even after the
                        // activity has saved its state, but then the change is not part of that
                        // saved state.
                        activity.getFragmentManager().beginTransaction().replace(R.id.main_inco_fragment, new ContentIncoFragment()).commitAllowingStateLoss();
                    }
                }

                break;
            case R.id.rl_setting:
                // Hands the tapped view and the controller from setup to the listener from
                // setClickListener.
                clickListener.onSettingClick(v, uiController);
                break;
            case R.id.tabswitcher_toolbar:
                if (activity instanceof BrowserActivity) {
                    // The UI is cast to PhoneUi to open the navigation screen for the current tab,
                    // and the current pager, if there is one, is told it is being left.
                    BrowserActivity browserActivity = (BrowserActivity) activity;
                    ((PhoneUi) browserActivity.getController().getUi()).showComboView(UI.ComboHomeViews.VIEW_NAV_SCREEN, browserActivity.getController().getTabControl().getCurrentTab(), false);
                    if (browserActivity.getController().getCurrentPager() != null) {
                        browserActivity.getController().getCurrentPager().onLeave();
                    }
                }
                //tab点击次数
                HashMap<String, String> tabPV = new HashMap<>();
                // Logged whether or not the top activity was a BrowserActivity, so every tap
                // counts.
                tabPV.put("ts", String.valueOf(1));

                OALogger.logEvent("tab_click_times", tabPV);
            default:
                break;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setState(int state) {
        // A state of 0 shows the bottom divider; any other state hides it and frees its layout
        // space.
        bottomLine.setVisibility(state == 0 ? VISIBLE : GONE);
    }

    public void refreshSearchEngineIcon() {
        SearchEngineUtils.setEngineIcon(getContext(), searchEngineIcon);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onTabCountChanged(int size) {
        if (size > 0) {
            // A count of 0 or less leaves the previous number on screen.
            pageNumberText.setText(String.valueOf(size));
        }
    }

    public interface ClickListener {
        void onSettingClick(View v, UiController uiController);
    }
}
