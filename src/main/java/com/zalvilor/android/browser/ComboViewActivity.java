/*
 * Shows the bookmarks screen as two pages in a pager with its own tab views. Every page change
 * goes through switchTab, which sends requests for the bookmarks page to the lock page while a
 * lock is set and not opened. switchTab also refreshes the lock page whenever it shows and keeps
 * the tab selection in step with the page. openUrl ends the screen with the chosen URL as the
 * result.
 */
package com.zalvilor.android.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalvilor.android.browser.adapter.BookMarkPagerAdapter;
import com.zalvilor.android.browser.bookmark.BrowserBookmarksPage;
import com.zalvilor.android.browser.util.LockUtils;
import com.zalvilor.android.browser.view.NoScrollerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks screen: tab 0 is the bookmarks and recent history page, tab 1 the lock page. While
 * a lock is set and not yet opened, tab 0 stays behind the lock page. A chosen URL is returned to
 * the caller as the data of an ACTION_VIEW result.
 */
public class ComboViewActivity extends FragmentActivity implements CombinedBookmarksCallbacks,
        View.OnClickListener {

    private NoScrollerViewPager viewPager;
    private BrowserLockPage lockPage;
    private View bookmarkTab;
    private View lockTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combo_view);
        // Kept in a field so switchTab can ask isUnlocked and refresh it.
        lockPage = new BrowserLockPage();
        List<Fragment> pages = new ArrayList<>();
        pages.add(new BrowserBookmarksPage());
        pages.add(lockPage);
        viewPager = (NoScrollerViewPager) findViewById(R.id.vp_combo);
        viewPager.setScanScroll(false);
        viewPager.setAdapter(new BookMarkPagerAdapter(getSupportFragmentManager(), pages));
        bookmarkTab = findViewById(R.id.tv_tab_bookmark);
        lockTab = findViewById(R.id.tv_tab_lock);
        bookmarkTab.setOnClickListener(this);
        lockTab.setOnClickListener(this);
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        // Even the first page goes through the lock check.
        switchTab(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tab_bookmark) {
            switchTab(0);
        } else if (id == R.id.tv_tab_lock) {
            switchTab(1);
        } else {
            // The only other view with this listener is actionbar_left, which closes the screen
            // with the default canceled result.
            finish();
        }
    }

    public void switchTab(int index) {
        // With a lock set and not yet opened, tapping the bookmarks tab gives index 1, so the lock
        // page is refreshed, shown and its tab selected.
        if (index == 0 && LockUtils.isLockEnabled() && !lockPage.isUnlocked()) {
            index = 1;
        }
        if (index == 1) {
            lockPage.refresh();
        }
        viewPager.setCurrentItem(index, false);
        bookmarkTab.setSelected(index == 0);
        lockTab.setSelected(index == 1);
    }

    @Override
    public void openUrl(String url) {
        // The URL travels as the data of an ACTION_VIEW intent, which the caller reads in
        // onActivityResult.
        setResult(RESULT_OK, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        finish();
    }
}
