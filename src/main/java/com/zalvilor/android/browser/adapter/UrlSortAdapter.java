/*
 * Backs a list of URL suggestions that match a typed keyword, read from the database and shown
 * with the matched text highlighted. search runs the query at once on the calling thread into
 * pendingResults, then posts a publish step 200 ms later through a Handler. That step swaps the
 * new list into urlList and refreshes the list view. getView reads urlList and the latest keyword,
 * binds the title and icon through a ViewHolder, and tags the views with their UrlInfo.
 */
package com.zalvilor.android.browser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.UrlUtils;
import com.zalvilor.android.browser.bean.UrlInfo;
import com.zalvilor.android.browser.database.SqlBuild;
import com.zalvilor.android.browser.util.SqliteEscape;

import java.util.ArrayList;
import java.util.List;

public class UrlSortAdapter extends BaseAdapter {
    /**
     * Bound to the looper of the thread that constructs the adapter, so the publish step runs on
     * that thread; the adapter must be built on a thread that has a looper, normally the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Results of the latest search that are waiting to be published; null until the first search,
     * and still pointing at the published list afterward.
     */
    private List<UrlInfo> pendingResults;
    private Runnable publishRunnable = new Runnable() {
        @Override
        public void run() {
            publishPendingResults();
        }
    };

    /**
     * Removing the other queued posts means that when search is called several times within 200
     * ms, the first post to fire publishes the newest list and the rest are dropped. For example,
     * with searches at 0 ms and 100 ms, the post due at 200 ms publishes the second list and
     * cancels the one due at 300 ms.
     */
    private void publishPendingResults() {
        if (pendingResults == null)
            return;
        handler.removeCallbacks(publishRunnable);
        urlList = pendingResults;
        notifyDataSetChanged();
}

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private List<UrlInfo> urlList;
    private Context context;
    private View.OnClickListener itemClickListener;

    /**
     * A null list becomes an empty one so that getCount returns 0; a given list is kept by
     * reference.
     */
    public UrlSortAdapter(Context context, List<UrlInfo> urlInfos, View.OnClickListener itemClickListener) {
        this.context = context;
        if (urlInfos == null) {
            this.urlList = new ArrayList<>();
        } else {
            this.urlList = urlInfos;
        }
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getCount() {
        return urlList.size();
    }

    @Override
    public Object getItem(int position) {
        return urlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so the same id names a different row once new results are
        // published.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        UrlInfo item = urlList.get(position);
        return item.isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        UrlInfo item = urlList.get(position);

        if (convertView == null) {
            // Inflated without a parent, so the layout params on the root of item_url are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_url, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.url_title);
            viewHolder.iconView = (ImageView)convertView.findViewById(R.id
                    .recommend_list_item);
            convertView.setTag(viewHolder);
        } else {
            // Recycled views carry the ViewHolder that was set as their tag when they were first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.dirty = false;
        // The keyword comes from the latest search call, which during the 200 ms wait can be newer
        // than the list being shown.
        viewHolder.titleView.setText(keyword == null ?item.getDisplayname() :
                highlightKeyword(keyword,item.getDisplayname()));
        // Entries that UrlUtils treats as search queries get the search icon; all others get the
        // default URL icon.
        viewHolder.iconView.setImageResource(UrlUtils.isSearchQuery(item.getDisplayname())
                ?R.drawable.ic_browser_search_icon:R.drawable.ic_browser_search_url_default_icon);
        // The item is also tagged on the title view, so code holding only that view can get it
        // back with getTag.
        viewHolder.titleView.setTag(item);
        viewHolder.urlInfo = item;

        return convertView;
    }

    public static class ViewHolder {
        TextView titleView;
        ImageView iconView;
        public boolean dirty = false;
        public UrlInfo urlInfo;
    }
    private String keyword;
    /**
     * Returns the match count at once, although the visible list changes only when the delayed
     * publish runs.
     */
    public int search(String keyword) {
        this.keyword = keyword;
        pendingResults = new ArrayList<UrlInfo>();
        int count = loadUrls(keyword, pendingResults);
        handler.postDelayed(publishRunnable,200);
        return count;
    }

    /**
     * The query runs synchronously on the caller's thread. When no DatabaseManager instance
     * exists, it returns 0 and leaves results empty.
     */
    private int loadUrls(String keyword, List<UrlInfo> results) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        if(databaseManager == null)
            return 0;
        // The keyword is escaped because it is formatted straight into the SQL text rather than
        // bound as a query argument.
        String searchSql = String.format(SqlBuild.SEARCH_URL_FORMAT,
                SqliteEscape.escape(keyword));

        Cursor cur = databaseManager.rawQuery(searchSql,null);
        int count = 0;
        try {
            // moveToFirst is false for an empty cursor, so a query with no rows returns 0.
            if (cur != null && cur.moveToFirst()) {
                do {
                    UrlInfo urlinfo = new UrlInfo();
                    int id = cur.getInt(cur.getColumnIndex("_id"));
                    urlinfo.setId(id);
                    urlinfo.setUrl(cur.getString(cur
                            .getColumnIndex("url")));
                    urlinfo.setDisplayname(cur.getString(cur
                            .getColumnIndex("inputword")));
                    results.add(urlinfo);
                    count++;
                } while (cur.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if reading a column throws.
            if (cur != null) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * Only the first case-sensitive occurrence is highlighted, in bold blue. For example, the
     * keyword go in "Google go" marks indices 7 to 9, because capital G does not match g.
     */
    private SpannableString highlightKeyword(String keyword, String displayname) {
        // Null or empty names give an empty result without searching.
        if(displayname == null || displayname.isEmpty()){
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(displayname);
        int index = displayname.indexOf(keyword);
        if (index >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
            // Both spans cover index up to index plus the keyword length, and EXCLUSIVE_EXCLUSIVE
            // stops them from spreading onto text inserted at either edge.
            spannableString.setSpan(colorSpan, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
