/*
 * Shows a pager page that lists past search keywords read from the database, with a delete-all
 * button and per-row click callbacks. createView builds the root view, the list and the button.
 * initialize runs from the constructor and again on every page selection: it reloads the rows,
 * installs a fresh adapter and shows the root only when there is history. The adapter holds the
 * page's own list object, so clearing that list after a delete-all empties the adapter as soon as
 * it is notified. A row tap reports the keyword to one of two listeners, chosen by whether the
 * tapped view is an ImageView.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.browser.BasePager;
import com.zalvilor.android.browser.DatabaseManager;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bean.InputUrlEntity;
import com.zalvilor.android.browser.bean.SearchHistoryBean;
import com.zalvilor.android.browser.database.SqlBuild;
import com.zalvilor.android.browser.util.DialogUtils;
import com.zalvilor.android.browser.widget.BrowserDelHistoryDialog;

import java.util.ArrayList;

public class SearchHistoryPage extends BasePager {

    /**
     * Replaced by a new list on each loadHistory call; the current adapter holds this same
     * instance.
     */
    private ArrayList<SearchHistoryBean> historyItems;
    private HistoryListAdapter           adapter;
    private OnItemClickListener          itemClickListener;

    private RecyclerView historyList;
    private View         deleteAllButton;

    public SearchHistoryPage(Context context) {
        super(context);
        initialize();
    }

    @Override
    public View createView() {
        // Starts hidden; initialize makes it visible only when history is present.
        rootView = View.inflate(context, R.layout.search_history_list_layout, null);
        rootView.setVisibility(View.INVISIBLE);
        historyList = rootView.findViewById(R.id.recyc_history);
        deleteAllButton = rootView.findViewById(R.id.img_hitory_del_all);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty or not yet loaded list there is nothing to delete, so no dialog is
                // shown.
                if (historyItems == null || historyItems.size() <= 0) return;
                showDeleteAllDialog();
            }
        });
        return rootView;
    }

    private void showDeleteAllDialog() {
        final BrowserDelHistoryDialog dialog = new BrowserDelHistoryDialog(context, R.style.dialog);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Rows are deleted first; if that throws, the list, adapter and dialog are
                    // left as they were and the dialog stays open.
                    DatabaseManager.getInstance().deleteAll(InputUrlEntity.class);
                    // Clearing this list empties the adapter too, since both refer to one
                    // ArrayList.
                    historyItems.clear();
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } catch (RuntimeException e){
                    e.printStackTrace();
                }
            }
        });
        DialogUtils.showDialogSafely(context, dialog);
    }

    @Override
    public void initialize() {
        loadHistory();
        // A new layout manager is set on every call, replacing the previous one.
        historyList.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.history_item_decor));
        // initialize runs on every page selection, so this check keeps dividers from stacking up
        // one per call.
        if (historyList.getItemDecorationCount() == 0) {
            historyList.addItemDecoration(divider);
        }
        if (historyItems != null && historyItems.size() > 0) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }
        // A new adapter binds the freshly loaded list each time, and the old adapter is dropped.
        adapter = new HistoryListAdapter(context, historyItems);
        historyList.setAdapter(adapter);
    }

    @Override
    public void onPause() {


    }

    @Override
    public void setOnSearchUrl(NewUrlSearchView.OnSearchUrl mOnSearchUrl) {


    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the page reloads history, so searches made since the last visit appear.
        initialize();

    }

    private void releaseResources() {

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private OnItemButtonClickListener itemButtonClickListener;

    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        itemButtonClickListener = listener;
    }

    /**
     * Reads every row of the search-history query into a new list, taking the keyword from column
     * 2 and the URL from column 1; column 0 is not read.
     */
    private void loadHistory() {
        historyItems = new ArrayList<SearchHistoryBean>();
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().rawQuery(SqlBuild.QUERY_SEARCH_HISTORY, null);
            // A null or empty cursor leaves the list empty but not null.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        SearchHistoryBean historyBean = new SearchHistoryBean();
                        historyBean.setKeyWord(cursor.getString(2));
                        historyBean.setUrl(cursor.getString(1));
                        historyItems.add(historyBean);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {

        } finally {
            // An exception stops reading and keeps the rows gathered so far; the cursor is closed
            // here on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Called with the keyword of a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(String keyword);
    }

    /**
     * Called with the keyword when an ImageView in a row, such as the repeat icon, is tapped.
     */
    public interface OnItemButtonClickListener {
        void onItemClick(String keyword);
    }

    /**
     * Has a single view type, so onBindViewHolder can cast every holder to
     * HistoryListItemViewHolder.
     */
    final class HistoryListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private Context                      context;
        private ArrayList<SearchHistoryBean> items;

        class HistoryListItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView repeatIcon;
            private TextView  keywordText;

            public HistoryListItemViewHolder(View itemView) {
                super(itemView);
                repeatIcon = itemView.findViewById(R.id.img_history_repeat);
                keywordText = itemView.findViewById(R.id.tv_keyword);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItemViewHolder((HistoryListItemViewHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder(viewGroup, i);
        }

        public HistoryListAdapter(Context context, ArrayList<SearchHistoryBean> items) {
            this.context = context;
            this.items = items;
        }

        public HistoryListItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.search_history_listitem_layout, parent, false);
            return new HistoryListItemViewHolder(itemView);
        }

        public void bindItemViewHolder(HistoryListItemViewHolder aViewHolder, int aPosition) {
            // Skips binding when the position is past the end of the list, for example if the list
            // was cleared before the adapter was notified.
            if (null != aViewHolder && null != items && items.size() > aPosition) {
                String keyword = items.get(aPosition).getKeyWord();
                aViewHolder.keywordText.setText(keyword);
                // The keyword is stored as a tag on both the icon and the row, so the shared
                // onClick can read it back without a position.
                aViewHolder.repeatIcon.setTag(keyword);
                aViewHolder.itemView.setTag(keyword);
                aViewHolder.itemView.setOnClickListener(this);
                aViewHolder.repeatIcon.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            if (null != items) {
                return items.size();
            }
            return 0;
        }

        @Override
        public void onClick(View v) {
            if (v != null && v.getTag() != null) {
                String tag = (String) v.getTag();
                // ImageView taps go to the button listener when one is set. Otherwise, and for any
                // other view, the row listener gets the keyword. Views without a tag are ignored.
                if (v instanceof ImageView && itemButtonClickListener != null) {
                    itemButtonClickListener.onItemClick(tag);
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(tag);
                }
            }
        }
    }
}
