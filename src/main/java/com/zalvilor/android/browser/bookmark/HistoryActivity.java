/*
 * A screen that lists browsing history and can clear it, moving through loading, content, cleaning
 * and result states. At onCreate an AsyncTask reads the history provider off the main thread and
 * flags each entry that also exists as a bookmark. It then shows the list in a RecyclerView, or
 * goes straight to the result view when the list is empty. The clean button switches to a spinning
 * icon, clears history through BrowserHelper and stores the count in cleanCount. The animation
 * keeps repeating until that value leaves its sentinel, then shows the privacy-level result.
 */
package com.zalvilor.android.browser.bookmark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BookmarkUtils;
import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.BrowserHelper;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.BaseActivity;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.bookmark.adapter.HistoryAdapter;
import com.zalvilor.android.browser.provider.BrowserContract;
import com.zalvilor.android.browser.util.NotificationUtils;
import com.zalvilor.android.browser.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {

    private LoadingView loadingView;
    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private FrameLayout cleaningLayout;
    private ImageView progressIcon;
    private LinearLayout guideLayout;
    private TextView discoveryButton;
    private TextView cleanUpButton;

    private TextView levelText;

    /**
     * Sentinel meaning "clearing not finished"; animateProgress restarts its spin while cleanCount
     * still equals it.
     */
    private final int unsetValue = -10;
    private int cleanCount = unsetValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initView();
        loadData();
        OALogger.sendEvent("cleanhistory_page_view");
    }

    private void initView() {
        loadingView = (LoadingView) findViewById(R.id.loading);
        contentLayout = (LinearLayout) findViewById(R.id.history_content);
        recyclerView = (RecyclerView) findViewById(R.id.rv_history);
        cleaningLayout = (FrameLayout) findViewById(R.id.cleaning_layout);
        progressIcon = (ImageView) findViewById(R.id.iv_progress);
        guideLayout = (LinearLayout) findViewById(R.id.guide_txt);
        discoveryButton = (TextView) findViewById(R.id.btn_discovery);
        cleanUpButton = (TextView) findViewById(R.id.clean_up);
        levelText = (TextView) findViewById(R.id.level_txt);

        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The activity itself handles both clicks, through onClick below.
        discoveryButton.setOnClickListener(this);
        cleanUpButton.setOnClickListener(this);
    }

    /**
     * Runs on the main thread from the task's onPostExecute. An empty or null list skips straight
     * to the cleaned result, since there is nothing left to clear.
     */
    private void showHistory(List<UrlData> urls) {
        showContent();
        adapter = new HistoryAdapter(this, urls);
        recyclerView.setAdapter(adapter);

        if (urls == null || urls.size() == 0) {
            showCleanResult();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_discovery:
                Intent intent = new Intent();
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("action_notification", "action_for_discovery_from_history");
                startActivity(intent);
                finish();
                break;
            case R.id.clean_up:
                // The animation starts first, and clearHistory runs in the same click before the
                // first 1500 ms turn ends. So the result appears after one turn, unless the
                // returned count equals -10.
                startCleaning();
                OALogger.sendEvent("cleanhistory_page_clean");
                cleanCount = BrowserHelper.clearHistory(getContentResolver());
                break;
            default:
                break;
        }
    }

    private void loadData() {
        showLoading();
        new loadHistoryDataTask().execute();
    }

    /**
     * 获取浏览历史
     */
    private List<UrlData> queryHistory() {
        // Returns an empty list, never null, when the query yields no cursor or no rows.
        List<UrlData> urlData = new ArrayList<>();
        Cursor cursor = this.getContentResolver().query(BrowserContract.History
                        .CONTENT_URI,
                null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return urlData;
        }
        String url;
        String title;
        byte[] thumbnail;
        while (cursor.moveToNext()) {
            url = cursor.getString(cursor.getColumnIndex("url"));
            // Rows without a url are skipped, so the adapter never gets an entry it cannot open.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            title = cursor.getString(cursor.getColumnIndex("title"));
            thumbnail = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
            // The folder is left as "" because history rows have no folder.
            UrlData data = new UrlData(title, "", url);
            data.thumbnail = thumbnail;
            urlData.add(data);
        }
        cursor.close();
        return urlData;
    }

    private class loadHistoryDataTask extends AsyncTask<Void, Void, List<UrlData>> {
        @Override
        protected void onPostExecute(List<UrlData> urlDatas) {
            publishHistory(urlDatas);
        }

        @Override
        protected List<UrlData> doInBackground(Void... params) {
            return markBookmarked();
        }

        /**
         * 比较是否已经包括在bookmark中
         */
        protected List<UrlData> markBookmarked() {
            List<UrlData> urlDatas = queryHistory();
            ContentResolver crResolver = getContentResolver();
            // A single argument array is reused for every query; only its first slot changes per
            // entry.
            String[] selectionArgs = {""};

            Cursor cursor = null;
            int len = urlDatas.size();
            UrlData entry;
            // Makes one bookmark query per history entry, so 50 history rows mean 50 provider
            // queries, all on the background thread.
            for (int i = 0; i < len; i++) {
                entry = urlDatas.get(i);
                selectionArgs[0] = entry.url;
                cursor = crResolver.query(BookmarkUtils.getBookmarksUri
                        (HistoryActivity.this), null, "url = ?",
                        selectionArgs, null);

                // Any match on the exact url marks the entry; entries default to not bookmarked
                // otherwise.
                if (cursor != null && cursor.getCount() > 0) {
                    entry.setBookmarked(true);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            return urlDatas;
        }


        protected void publishHistory(List<UrlData> urlDatas) {
            super.onPostExecute(urlDatas);
            showHistory(urlDatas);
        }
    }

    private void showLoading() {
        contentLayout.setVisibility(View.GONE);
        cleaningLayout.setVisibility(View.GONE);
        guideLayout.setVisibility(View.GONE);
        loadingView.show();
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        cleaningLayout.setVisibility(View.GONE);
        guideLayout.setVisibility(View.GONE);
        loadingView.hide();
    }

    private void startCleaning() {
        contentLayout.setVisibility(View.GONE);
        cleaningLayout.setVisibility(View.VISIBLE);
        guideLayout.setVisibility(View.GONE);
        loadingView.hide();

        animateProgress();
    }

    /**
     * Each call runs one 0-to-360 degree rotation over 1500 ms. Its end listener either calls this
     * method again for another turn, or stops and shows the result once cleanCount is set.
     */
    private void animateProgress() {
        final ObjectAnimator rotation = ObjectAnimator.ofFloat(progressIcon, "rotation", 0f, 360f);
        rotation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (cleanCount == unsetValue) {
                    animateProgress();
                } else {
                    rotation.cancel();
                    showCleanResult();
                }
            }
        });
        rotation.setDuration(1500);
        rotation.start();
    }

    /**
     * Reused for both the empty-history case and the post-clean case. The guide layout with the
     * discovery button only becomes visible here.
     */
    private void showCleanResult() {
        OALogger.sendEvent("cleanhistory_page_relust");
        String text = NotificationUtils.getPrivacyLevelText(this);
        levelText.setText(text);
        ((ImageView) findViewById(R.id.iv_clean_result)).setImageResource(R.drawable
                .icon_history_cleaned);

        contentLayout.setVisibility(View.GONE);
        cleaningLayout.setVisibility(View.VISIBLE);
        guideLayout.setVisibility(View.VISIBLE);
    }
}
