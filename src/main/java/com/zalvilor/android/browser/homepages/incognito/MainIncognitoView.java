/*
 * Hosts the incognito home page. It inflates incognito_home_page into itself, moves the search
 * card from ViewPageController into search_engine_layout, and places a MainIncoFragment in
 * main_inco_fragment. Resume refreshes the search engine icon, and every touch that reaches this
 * view is consumed here.
 */
package com.zalvilor.android.browser.homepages.incognito;

import android.app.Activity;
import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.view.SearchCardView;

public class MainIncognitoView extends LinearLayout {
    private Activity mActivity;
    private RelativeLayout mSearchLayout;
    private SearchCardView mSearchCardView;
    private FrameLayout mSearchEngineLayout;
    private LinearLayout mLayoutVisibility;
    private ViewPageController mViewPageController;
    private Fragment rightIncoFragment;

    public MainIncognitoView(Activity activity, ViewPageController viewPageController) {
        super(activity);
        mActivity = activity;
        mViewPageController = viewPageController;
        initView();
    }

    private void initView() {
        View mRootView = View.inflate(getContext(), R.layout.incognito_home_page, this);
        mSearchLayout = (RelativeLayout) mRootView.findViewById(R.id.top_container);
        mSearchEngineLayout = (FrameLayout) mRootView.findViewById(R.id.search_engine_layout);

        mSearchCardView = mViewPageController.getSearchCardView();
        // The card must not already have a parent, because addView throws for a view that is
        // attached elsewhere.
        mSearchEngineLayout.addView(mSearchCardView);
        mSearchCardView.setMode(1);
        MainIncoFragment leftFragment = new MainIncoFragment();
        // The fragment is placed only when an activity was given; otherwise the container stays
        // empty.
        if (mActivity != null) {
            mActivity.getFragmentManager().beginTransaction().replace(R.id.main_inco_fragment, leftFragment).commitAllowingStateLoss();
        }
    }

    public void setSearchEngineIcon() {
        mSearchCardView.refreshSearchEngineIcon();
    }

    public void onResume() {
        setSearchEngineIcon();
    }

    public void onPause() {
    }

    /**
     * Always returns true, so this view claims each touch stream that reaches its onTouchEvent,
     * and parents do not receive it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    public void setLayoutVisibility(boolean visibility) {
    }
}
