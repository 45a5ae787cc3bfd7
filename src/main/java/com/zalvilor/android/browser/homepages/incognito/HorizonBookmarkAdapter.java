package com.zalvilor.android.browser.homepages.incognito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.browser.ComboViewActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bookmark.AddBookMarkActivity;
import com.briteria.common.base.ActivityStackHelper;

import java.util.List;

/**
 * Horizontal strip of the content page: the history label, the bookmarks, and last the
 * "add_item" entry. The add entry opens AddBookMarkActivity, the others the bookmarks and history
 * screen, whose chosen URL comes back to the top activity with request code 1.
 */
public class HorizonBookmarkAdapter extends RecyclerView.Adapter<HorizonBookmarkAdapter.ViewHolder> {
    private static final String ADD_ITEM = "add_item";
    private final Context mContext;
    private final List<String> mItems;

    public HorizonBookmarkAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_inco_bookmark, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final boolean add = ADD_ITEM.equals(mItems.get(position));
        holder.name.setText(add ? mContext.getString(R.string.add_bookmark) : mItems.get(position));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ActivityStackHelper.getTopActivity();
                if (activity == null) {
                    return;
                }
                if (add) {
                    activity.startActivity(new Intent(activity, AddBookMarkActivity.class));
                } else {
                    activity.startActivityForResult(new Intent(activity, ComboViewActivity.class), 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view;
        }
    }
}
