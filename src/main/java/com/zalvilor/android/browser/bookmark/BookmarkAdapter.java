/*
 * Binds a list of UrlData entries to RecyclerView rows that show a title, a URL and a thumbnail
 * loaded through ImageLoader. A tap forwards a BrowserBookmarksItem holding only the URL and title
 * to the OnBookmarksClickListener. A long press opens a DeleteBookMarkPop next to the row.
 * shouldShowAbove measures the popup against the space below the row to decide whether it opens
 * upward or downward.
 */
package com.zalvilor.android.browser.bookmark;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserBookmarksAdapter;
import com.zalvilor.android.browser.BrowserBookmarksItem;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.image.ImageLoader;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.view.RoundImageView;

import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

    private Activity activity;
    private List<UrlData> items;
    private BrowserBookmarksAdapter.OnBookmarksClickListener clickListener;

    /**
     * The list is kept by reference, not copied. Callers that change it must call a notify method,
     * or the row count from getItemCount will not match.
     */
    public BookmarkAdapter(Activity context, List<UrlData> items, BrowserBookmarksAdapter.OnBookmarksClickListener clickListener) {
        this.items = items;
        activity = context;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        TextView urlView;

        RoundImageView thumbView;

        ImageView addView;

        LinearLayout historyLayout;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.bookmark_item_title);
            urlView = (TextView) itemView.findViewById(R.id.bookmark_item_url);
            thumbView = (RoundImageView) itemView.findViewById(R.id.bookmark_item_thumb);
            addView = (ImageView) itemView.findViewById(R.id.bookmark_item_add);
            historyLayout = (LinearLayout) itemView.findViewById(R.id.ll_history);
        }
    }

    @NonNull
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * The click listeners capture the position at bind time and look the item up again on each
     * event.
     */
    public void bindHolder(final ViewHolder holder, final int position) {
        final UrlData urlData = items.get(position);
        holder.titleView.setText(urlData.title);
        holder.urlView.setText(urlData.url);
        ImageLoader.getInstance().loadImage(activity, items.get(position).thumbnail, holder.thumbView,
                R.drawable.ic_default_recommend, R.drawable.ic_default_recommend);
        holder.historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only url and title are copied into the item. The other BrowserBookmarksItem
                // fields keep their defaults for the listener.
                BrowserBookmarksItem bookmarksItem = new BrowserBookmarksItem();
                bookmarksItem.url = items.get(position).url;
                bookmarksItem.title = items.get(position).title;
                clickListener.onBookmarkClick(bookmarksItem);
            }
        });
        holder.historyLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The popup receives the entry's URL, title and displayTitle together with false.
                // BrowserBookmarksPage sets displayTitle to the folder name for bookmark entries.
                DeleteBookMarkPop pop = new DeleteBookMarkPop(activity,
                        items.get(position).url, items.get(position).title, items.get(position).displayTitle,false);
                View popView = pop.getContentView();
                /**
                 * Calculate popWindows height in advance
                 */
                if (shouldShowAbove(view, popView)) {
                    popView.measure(0, 0);
                    int popHeight = popView.getMeasuredHeight();
                    pop.showAsDropDown(view, DisplayUtil.getScreenWidth(activity) * 2 / 3, -popHeight - DisplayUtil.dpToPx(activity, 30.0F));
                } else {
                    // There is enough room below, so the popup is lifted only 30dp and overlaps
                    // the lower part of the row.
                    pop.showAsDropDown(view, DisplayUtil.getScreenWidth(activity) * 2 / 3, -DisplayUtil.dpToPx(activity, 30.0F));
                }
                // Returning true consumes the long press, so the row's click listener does not
                // fire as well.
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The popup opens above when the room between the row's bottom and the screen's bottom is
     * smaller than the popup's unconstrained measured height. For example, a 1920px screen, a row
     * top at 1700 and a row height of 150 leave 70px. A 200px popup therefore opens above.
     */
    private boolean shouldShowAbove(View v, View pv) {
        int parentHeight = v.getHeight();
        int parentLoc[] = new int[2];
        v.getLocationOnScreen(parentLoc);
        int screenHeight = DisplayUtil.getScreenHeight(v.getContext());
        pv.measure(0, 0);
        int popHeight = pv.getMeasuredHeight();
        int bottomMargin = screenHeight - parentLoc[1] - parentHeight;
        return bottomMargin < popHeight;
    }
}
