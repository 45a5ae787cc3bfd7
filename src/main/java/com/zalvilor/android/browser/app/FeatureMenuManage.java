/*
 * Shows and tracks the browser's overflow feature menu, a FeatureMenuDialog kept by one shared
 * FeatureMenuManage obtained through getInstance. showMenu builds a new dialog only when none is
 * showing. It wires the dialog's listener to the tab that is current at that moment, then
 * positions the dialog and seeds its forward, home-page, bookmark and accelerate states. The click
 * handlers act on that tab or on the UiController, and most of them close the menu and send an
 * OALogger event. isMenuShowing and dismissMenu let callers check or close the current dialog.
 */
package com.zalvilor.android.browser.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.ComboViewActivity;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.FeatureMenuDialog;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.Tab;
import com.zalvilor.android.browser.UiController;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.preferences.BrowserPreferencesPage;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.LockUtils;
import com.zalvilor.android.browser.util.ToastUtil;
import com.briteria.common.base.ActivityStackHelper;
import com.briteria.common.util.Singleton;
import com.briteria.framework.util.PrefsUtils;

public class FeatureMenuManage {

    private static final String TAG = "FeatureMenuManage";

    /**
     * Preference key for whether acceleration was switched on. isAccelerateEnabled reads it
     * (default false), the first accelerate click writes true, and nothing here clears it.
     */
    private static final String CLICK_ACCELERATE_ENABLE_KEY = "click_accelerate_enable";
    /**
     * The most recently built dialog. It is null until the first showMenu and is kept after
     * dismissal so isMenuShowing can query it.
     */
    private FeatureMenuDialog featureMenuDialog;
    /**
     * create delegates to createInstance, which makes a plain FeatureMenuManage.
     */
    private static Singleton<FeatureMenuManage> INSTANCE = new Singleton<FeatureMenuManage>() {

        @Override
        protected FeatureMenuManage create() {
            return createInstance();
        }

        protected FeatureMenuManage createInstance() {
            return new FeatureMenuManage();
        }
    };

    public static FeatureMenuManage getInstance() {
        return INSTANCE.get();
    }

    /**
     * Does nothing while a menu is already showing, so repeated taps don't stack popups; anchor is
     * where the dropdown opens and text_padding_left goes to the dialog constructor.
     */
    public void showMenu(Context context, View anchor, final UiController uiController, final BaseUi baseUi, int text_padding_left) {
        if (this.featureMenuDialog == null || (!this.featureMenuDialog.isShowing())) {
            this.featureMenuDialog = new FeatureMenuDialog(context,
                    text_padding_left);
            // Captured when the menu opens; every handler acts on this tab, not on whatever tab is
            // current at click time.
            final Tab tab = uiController.getTabControl().getCurrentTab();
            this.featureMenuDialog
                    .setListener(new FeatureMenuDialog.Listener() {
                        @Override
                        public void onForwardClick() {
                            // With no tab this returns before dismissing, so the menu stays open
                            // and no event is sent.
                            if (tab == null) {
                                return;
                            }
                            // A tab on the home page clears its home flag and loads its stored URL
                            // instead of moving forward in history. Without a WebView, only the
                            // flag changes.
                            if (tab.isHomePage()) {
                                tab.setHomePage(false);
                                if (tab.getWebView() != null) {
                                    uiController.loadUrl(tab,
                                            tab.getUrl());
                                }
                            } else {
                                tab.goForward();
                            }
                            // Navigation buttons and tab state are refreshed after either path.
                            baseUi.updateNavigationState(tab);
                            tab.updateState();
                            featureMenuDialog.dismiss();

                            OALogger.sendEvent("forhead_click");

                        }

                        @Override
                        public void onBookmarkClick() {
                            // uiController must be a Controller, or the casts below throw. The
                            // home page, or no tab, has no URL to bookmark. Removal needs the
                            // current WebView; without it nothing is removed and no toast is
                            // shown, but the menu still closes and the event is still sent.
                            if (tab == null || tab.isHomePage()) {
                                ToastUtil.show(
                                        context,
                                        context.getString(R.string.bookmark_url_not_valid));
                            } else if (((Controller) uiController)
                                    .isCurrentPageBookmarked()) {
                                if (uiController.getCurrentWebView() != null) {
                                    Bookmarks.removeBookmark(
                                            context,
                                            context.getContentResolver(),
                                            uiController.getCurrentWebView()
                                                    .getUrl());
                                    ((Controller) uiController)
                                            .onBookmarkRemoved();
                                    ToastUtil
                                            .showToast(context,
                                                    R.string.removed_from_bookmarks);
                                }
                            } else {
                                ((Controller) uiController)
                                        .addBookmark();
                            }
                            featureMenuDialog.dismiss();

                            OALogger.sendEvent("collect_times");
                        }

                        @Override
                        public void onAccelerateClick() {
                            // the first click turns acceleration on; later clicks only remind that it is on
                            if (!isAccelerateEnabled(context)) {
                                ToastUtil.show(context,
                                        context.getString(
                                                R.string.accelerate_toast));
                                PrefsUtils.putBoolean(context, CLICK_ACCELERATE_ENABLE_KEY, true);
                            } else {
                                ToastUtil.show(context, context.getString(R.string.under_accelerate));
                            }
                            OALogger.sendEvent("accelerate_open");
                            featureMenuDialog.dismiss();
                        }

                        @Override
                        public void onRefreshClick() {
                            // With no tab or no WebView nothing reloads, but the menu still closes
                            // and the event is still sent.
                            WebView webView = tab == null ? null : tab.getWebView();
                            if (webView != null) {
                                // Focus goes to the controller's top WebView, which need not be
                                // the tab's WebView, before the tab's WebView reloads.
                                WebView topWebView = uiController.getCurrentTopWebView();
                                if (topWebView != null) {
                                    topWebView.requestFocus();
                                }
                                webView.reload();
                            }

                            featureMenuDialog.dismiss();

                            OALogger.sendEvent("refresh_times");
                        }

                        @Override
                        public void onBookmarksPageClick() {
                            // With no top activity nothing opens, but the events below are still
                            // sent.
                            Activity activity = ActivityStackHelper.getTopActivity();
                            if (activity != null) {
                                // Results return to the top activity's onActivityResult with
                                // request code REQUEST_COMBO_VIEW.
                                activity
                                        .startActivityForResult(
                                                new Intent(
                                                        activity,
                                                        ComboViewActivity.class),
                                                Controller.REQUEST_COMBO_VIEW);
                            }

                            OALogger.sendEvent("bookmark_pv");
                            // Which of the two events is sent depends on the lock setting at click
                            // time.
                            if (LockUtils.isLockEnabled()) {
                                OALogger.sendEvent("lock_click");
                            } else {
                                OALogger.sendEvent("unlock_click");
                            }

                            featureMenuDialog.dismiss();
                        }

                        @Override
                        public void onSettingsClick() {
                            uiController
                                    .showPreferences(BrowserPreferencesPage.SETTINGS_FRAGMENT_NAME);
                            featureMenuDialog.dismiss();

                            OALogger.sendEvent("setting_pv");
                        }

                        @Override
                        public void onAboutClick() {
                            // Unlike the other handlers, this sends no event.
                            uiController
                                    .showPreferences(BrowserPreferencesPage.ABOUT_FRAGMENT_NAME);
                            featureMenuDialog.dismiss();

                        }
                    });

            // Transparent background, 249 dp width and full height. The dropdown opens with
            // offsets 15 and -16 and right gravity.
            this.featureMenuDialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.featureMenuDialog.setWidth(DisplayUtil.dpToPx(context, 249.0F));
            this.featureMenuDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.featureMenuDialog.showAsDropDown(anchor, 15, -16, Gravity.RIGHT);
            // These settings and the state setters below are applied after showAsDropDown; the
            // update() call comes after all of them.
            this.featureMenuDialog.setFocusable(true);
            this.featureMenuDialog.setOutsideTouchable(false);
            // Forward is offered according to isTabReady, which matches how onForwardClick treats
            // home pages.
            this.featureMenuDialog.setForwardEnabled(isTabReady(tab));
            // No tab counts as the home page.
            this.featureMenuDialog.setIsHomePage(tab == null || tab.isHomePage());
            // The cast throws if uiController is not a Controller. The catch then leaves the
            // bookmark state unset, but the menu still shows.
            try {
                boolean starCurUrlState = ((Controller) uiController).isCurrentPageBookmarked();
                this.featureMenuDialog
                        .setBookmarked(starCurUrlState);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.featureMenuDialog.setAccelerateEnabled(isAccelerateEnabled(context));
            this.featureMenuDialog.update();
        }
    }

    public boolean isMenuShowing() {
        return featureMenuDialog != null && featureMenuDialog.isShowing();
    }

    public void dismissMenu() {
        if (isMenuShowing()) {
            featureMenuDialog.dismiss();
        }
    }

    /**
     * A home-page tab whose WebView holds a non-empty URL returns true, since onForwardClick then
     * reloads the tab's URL. A home-page tab without a WebView returns false. A home-page tab with
     * an empty URL, and any other tab, fall through to canGoForward.
     */
    private boolean isTabReady(Tab tab) {
        if (tab == null) {
            return false;
        } else if (tab.isHomePage()) {
            if (tab.getWebView() == null) {
                return false;
            }
            if (!TextUtils.isEmpty(tab.getWebView().getUrl())) {
                return true;
            }
        }

        return tab.canGoForward();
    }

    /**
     * False until the first accelerate click stores true.
     */
    private boolean isAccelerateEnabled(Context context) {
        return PrefsUtils.getBoolean(context, CLICK_ACCELERATE_ENABLE_KEY, false);
    }
}
