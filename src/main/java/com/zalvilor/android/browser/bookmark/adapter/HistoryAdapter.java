/*
 * Shows visited pages as rows with a title, URL and thumbnail, each with a star that toggles
 * whether the page is bookmarked. Tapping a row opens its URL through CommonUtil. Tapping the star
 * flips the UrlData flag, redraws the icon from the new value, and then adds or removes the
 * bookmark through Bookmarks. The items list is held by reference and read again, by captured
 * position, on each tap.
 */
package com.zalvilor.android.browser.bookmark.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.Bookmarks;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bookmark.UrlData;
import com.zalvilor.android.browser.image.ImageLoader;
import com.zalvilor.android.browser.util.CommonUtil;
import com.zalvilor.android.browser.view.RoundImageView;
import com.briteria.framework.notification.NotificationCenter;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    private List<UrlData> items;
    private Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HistoryAdapter(Activity activity, List<UrlData> items) {
        this.items = items;
        this.activity = activity;
    }

    public void bindHolder(final ViewHolder holder,final int position) {
        holder.titleView.setText(items.get(position).title);
        holder.urlView.setText(items.get(position).url);
        ImageLoader.getInstance().loadImage(activity, items.get(position).thumbnail, holder.thumbView, R.drawable.ic_default_recommend, R.drawable.ic_default_recommend);
        // The icon comes from the flag stored on the UrlData itself, so a rebind keeps it in step
        // with earlier toggles.
        holder.addButton.setImageResource(items.get(position).isBookmarked() ? R.drawable.ic_browser_collection : R.drawable.ic_browser_uncollection);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.openUrl(activity, items.get(position).url);
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The flag is flipped first. The icon and the store call below both read the new
              // value, so true here means the page has just been bookmarked.
              items.get(position).setBookmarked(!items.get(position).isBookmarked());
              holder.addButton.setImageResource(items.get(position).isBookmarked() ? R.drawable.ic_browser_collection : R.drawable.ic_browser_uncollection);
              if(items.get(position).isBookmarked()){
                  Bookmarks.addBookmark(activity, true, items.get(position).url, items.get(position).title, null, -1, "");
              }else{
                  Bookmarks.removeBookmark(activity, activity.getContentResolver(), items.get(position).url, items.get(position).title);
                  // Only removal posts the "change_bookmark_noti" notification with the "bookmark"
                  // argument; adding posts nothing here.
                  NotificationCenter.getInstance().postNotification("change_bookmark_noti", "bookmark");
              }
            }
        });
    }

    @NonNull
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // One row layout serves every item, so viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView urlView;
        ImageView addButton;
        LinearLayout container;
        RoundImageView thumbView;

        ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.bookmark_item_title);
            urlView = (TextView) view.findViewById(R.id.bookmark_item_url);
            thumbView = (RoundImageView) view.findViewById(R.id.bookmark_item_thumb);
            addButton = (ImageView) view.findViewById(R.id.bookmark_item_add);
            container = (LinearLayout) view.findViewById(R.id.ll_history);
        }

    }

}
