/*
 * Shows one list of browser entries, either most visited, bookmarks or history, chosen by an
 * integer page type. When the query returns no rows, it shows an empty-state view for that type
 * instead. refresh() reruns the database query for the current type, switches visibility between
 * the recycler and the four empty views, and installs a fresh adapter. setPageType() changes the
 * type and calls refresh() again. Clicking a row passes the row's URL to the search listener as
 * onSearch(url, false), and touching a row hides the soft keyboard.
 */
package com.zalvilor.android.browser.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BasePager;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bean.BrowserInfoBean;
import com.zalvilor.android.browser.database.SqlBuild;
import com.zalvilor.android.browser.image.ImageLoader;
import com.zalvilor.android.browser.util.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoPager extends BasePager {
    public static final int THUMBNAIL_SIZE = 72;

    /**
     * The page-type constants mirror HistoryQuery, so callers may pass either set of values. The
     * empty-info type (3) still runs the most-visited query and differs only in showing the plain
     * text message when nothing is found.
     */
    private static final int TYPE_MOST_VISITED = HistoryQuery.QUERY_MOST_VISITED;
    private static final int TYPE_BOOKMARK = HistoryQuery.QUERY_BOOKMARK;
    private static final int TYPE_HISTORY = HistoryQuery.QUERY_HISTORY;
    private static final int TYPE_EMPTY_INFO = HistoryQuery.QUERY_EMPTY;

    private View rootView;
    private int pageType;
    private NewUrlSearchView.OnSearchUrl searchListener;
    private List<BrowserInfoBean> infoList;
    private RecyclerView mostVisitedRecycler;
    private MostVisitedAdapter adapter;
    private LinearLayout emptyMostVisitedLayout;
    private LinearLayout emptyBookmarkLayout;
    private LinearLayout emptyHistoryLayout;
    private TextView emptyInfoText;

    @Override
    public void setSearchListener(NewUrlSearchView.OnSearchUrl listener) {
        searchListener = listener;
    }

    /**
     * The page type must be stored before refresh(), because both the query and the empty-state
     * choice branch on it.
     */
    public InfoPager(Context context, int pageType) {
        super(context);
        this.pageType = pageType;
        refresh();
    }


    @Override
    public View createView() {
        // Views are looked up once here. refresh() dereferences these fields, so they must be set
        // before any refresh runs.
        rootView = View.inflate(context, R.layout.info_page, null);
        mostVisitedRecycler = (RecyclerView) rootView.findViewById(R.id.most_visited_recyclerview);
        emptyMostVisitedLayout = (LinearLayout) rootView.findViewById(R.id.empty_info_most_visited);
        emptyBookmarkLayout = (LinearLayout) rootView.findViewById(R.id.empty_info_bookmark);
        emptyHistoryLayout = (LinearLayout) rootView.findViewById(R.id.empty_info_history);
        emptyInfoText = (TextView) rootView.findViewById(R.id.empty_info);
        return rootView;
    }

    @Override
    public void refresh() {
        // The list is rebuilt from scratch on every call, never merged, so a row deleted from the
        // database disappears on the next refresh.
        loadInfoList();
        // All five views are hidden first so that only the one matching the page type shows, and
        // an unknown type leaves everything hidden. Example: a bookmark page with zero rows ends
        // with only emptyBookmarkLayout visible.
        if (infoList.size() == 0) {
            mostVisitedRecycler.setVisibility(View.GONE);
            emptyBookmarkLayout.setVisibility(View.GONE);
            emptyHistoryLayout.setVisibility(View.GONE);
            emptyMostVisitedLayout.setVisibility(View.GONE);
            emptyInfoText.setVisibility(View.GONE);
            if (pageType == TYPE_MOST_VISITED) {
                emptyMostVisitedLayout.setVisibility(View.VISIBLE);
            } else if (pageType == TYPE_BOOKMARK) {
                emptyBookmarkLayout.setVisibility(View.VISIBLE);
            } else if (pageType == TYPE_HISTORY) {
                emptyHistoryLayout.setVisibility(View.VISIBLE);
            } else if (pageType == TYPE_EMPTY_INFO) {
                emptyInfoText.setVisibility(View.VISIBLE);
            }
        } else {
            mostVisitedRecycler.setVisibility(View.VISIBLE);
            emptyBookmarkLayout.setVisibility(View.GONE);
            emptyHistoryLayout.setVisibility(View.GONE);
            emptyMostVisitedLayout.setVisibility(View.GONE);
            emptyInfoText.setVisibility(View.GONE);
        }
        // A new layout manager and adapter are set on every refresh, so the recycler always binds
        // the list just loaded rather than an earlier one.
        mostVisitedRecycler.setLayoutManager(new LinearLayoutManager(context));

        adapter = new MostVisitedAdapter(context, infoList);
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(String url) {
                // The listener is read at click time, so one set after refresh() still receives
                // clicks; with none set the click is dropped.
                if (searchListener != null) {
                    searchListener.onSearch(url, false);
                }
            }
        });
        mostVisitedRecycler.setAdapter(adapter);
    }

    /**
     * Builds infoList from one raw query chosen by page type. Rows are read by column position (0
     * id, 1 title, 2 URL, 3 touch-icon blob), so each SQL constant must select those columns in
     * that order.
     */
    private void loadInfoList() {
        infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The empty-info type reuses the most-visited query, so its text message only shows
            // when there are no most-visited rows either.
            if (pageType == TYPE_MOST_VISITED || pageType == TYPE_EMPTY_INFO) {
                String selection = SqlBuild.MOST_VISITED_SQL;
                cursor = DatabaseManager.getInstance().rawQuery(selection, null);

            } else if (pageType == TYPE_BOOKMARK) {
                String selection = SqlBuild.BOOKMARK_SQL;
                cursor = DatabaseManager.getInstance().rawQuery(selection, null);

            } else if (pageType == TYPE_HISTORY) {
                String selection = SqlBuild.HISTORY_SQL;
                cursor = DatabaseManager.getInstance().rawQuery(selection, null);

            }
            // An unknown page type leaves the cursor null, and an empty result fails getCount, so
            // both cases leave the list empty.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    BrowserInfoBean infoBean = new BrowserInfoBean();
                    infoBean.setId(cursor.getInt(0));
                    infoBean.setTitle(cursor.getString(1));
                    infoBean.setUrl(cursor.getString(2));
                    infoBean.setTouchIcon(cursor.getBlob(3));
                    infoList.add(infoBean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // a failed query leaves the list as loaded so far
        } finally {
            // Closed on both the success and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public void setPageType(int type) {
        pageType = type;
        refresh();
    }

    @Override
    public void onDestroy() {

    }

    public interface HistoryQuery {
        int QUERY_MOST_VISITED = 0;
        int QUERY_BOOKMARK = 1;
        int QUERY_HISTORY = 2;
        int QUERY_EMPTY = 3;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(String url);
    }


    /**
     * Binds rows to the item layout. Each row's URL travels through the row view's tag as a
     * ContentValues, so the adapter itself serves as the one click listener for every row.
     */
    public class MostVisitedAdapter extends RecyclerView.Adapter implements android.view.View.OnClickListener {

        private List<BrowserInfoBean> items;


        /**
         * Item点击事件监听
         */
        private OnRecyclerViewItemClickListener itemClickListener = null;

        private Context context;


        public MostVisitedAdapter(Context context, List<BrowserInfoBean> items) {

            this.context = context;

            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // The cast holds because onCreateViewHolder only creates MostVisitedItemViewHolder
            // instances.
            this.bindItem((MostVisitedItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            return this.inflateItemView(parent, viewType);

        }

        public MostVisitedItemViewHolder inflateItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.most_visited_item, parent, false);
            MostVisitedItemViewHolder holder = new MostVisitedItemViewHolder(view);
            return holder;
        }

        public void bindItem(MostVisitedItemViewHolder holder, int position) {

            // Cleared first because holders are recycled. Without this, a row whose icon loads
            // later would briefly show the previous row's image.
            holder.thumbnail.setImageBitmap(null);
            byte[] icon = items.get(position).getTouchIcon();
            // The stored blob is preferred. A null blob, or one BitmapFactory cannot decode, falls
            // back to loading the icon by URL.
            if (icon != null) {
                Bitmap iconBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                if (iconBitmap != null) {
                    holder.thumbnail.setImageBitmap(iconBitmap);
                } else {
                    ImageLoader.getInstance().loadIcon(context, items.get(position).getUrl(), holder.thumbnail);
                }
            } else {
                ImageLoader.getInstance().loadIcon(context, items.get(position).getUrl(), holder.thumbnail);
            }
            holder.titleText.setText(items.get(position).getTitle());
            // Hides the keyboard on any touch and returns false so the touch still reaches the
            // click handling. The cast requires the adapter's context to be an Activity.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodUtils.hideSoftInput((Activity) context);
                    return false;
                }
            });
            holder.urlText.setText(items.get(position).getUrl());
            // The tag is rewritten on each bind, so a recycled view reports the URL of the row it
            // now shows.
            ContentValues values = new ContentValues();
            values.put("url", items.get(position).getUrl());
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(values);
        }


        @Override
        public int getItemCount() {

            return this.items.size();
        }

        // 内部类
        public class MostVisitedItemViewHolder extends RecyclerView.ViewHolder {

            private RoundImageView thumbnail;
            private TextView urlText;
            private TextView titleText;

            public MostVisitedItemViewHolder(View view) {
                super(view);
                thumbnail = (RoundImageView) view.findViewById(R.id.most_visited_item_thumb);
                urlText = (TextView) view.findViewById(R.id.most_visited_item_url);
                titleText = (TextView) view.findViewById(R.id.most_visited_item_title);
            }
        }

        @Override
        public void onClick(View view) {
            // Reads back the URL that bindItem stored in the tag.
            ContentValues values = (ContentValues) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick((String) values.get("url"));
            }
        }

        /**
         * 设置监听方法
         */
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.itemClickListener = listener;
        }


    }


}
