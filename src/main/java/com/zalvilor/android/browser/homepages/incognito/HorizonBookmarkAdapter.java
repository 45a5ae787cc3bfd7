/*
 * Binds a list of strings to text views and decides what a tap does from the item: the add marker,
 * the first position, or a bookmark url. Taps act on ActivityStackHelper's top activity, not on
 * the context given to the constructor.
 */
package com.zalvilor.android.browser.homepages.incognito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.ComboViewActivity;
import com.zalvilor.android.browser.Controller;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bookmark.AddBookMarkActivity;
import com.briteria.common.base.ActivityStackHelper;

import java.util.List;

/**
 * Horizontal strip of the content page: the history label, the bookmarked URLs, and last the
 * "add_item" entry. A bookmark opens in the tab; the history label opens the bookmarks and history
 * screen, whose chosen URL comes back to the top activity with request code 1; the add entry opens
 * AddBookMarkActivity.
 */
public class HorizonBookmarkAdapter extends RecyclerView.Adapter<HorizonBookmarkAdapter.ViewHolder> {
    /**
     * Marker string in the items that stands for the add entry; its label comes from resources
     * instead.
     */
    private static final String ADD_ITEM = "add_item";
    private final Context mContext;
    /**
     * Kept as passed in, not copied, so changes to the list show once the adapter is notified.
     */
    private final List<String> mItems;

    public HorizonBookmarkAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching. The item layout's root must be a TextView,
        // because ViewHolder casts it.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_inco_bookmark, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String item = mItems.get(position);
        // Worked out at bind time and captured, together with position, by the click listener.
        final boolean add = ADD_ITEM.equals(item);
        // The add entry shows inco_add_bookmark; every other item, including the one at position
        // 0, shows its own text.
        holder.name.setText(add ? mContext.getString(R.string.inco_add_bookmark) : item);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ActivityStackHelper.getTopActivity();
                // The add check comes first, so an add marker at position 0 still opens
                // AddBookMarkActivity. Items after position 0 open only when the top activity is a
                // BrowserActivity; otherwise the tap does nothing.
                if (add) {
                    activity.startActivity(new Intent(activity, AddBookMarkActivity.class));
                } else if (position == 0) {
                    // Position 0 always opens the combo screen, whatever its text.
                    activity.startActivityForResult(new Intent(activity, ComboViewActivity.class), Controller.REQUEST_COMBO_VIEW);
                } else if (activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).getUiController().getTabController()
                            .openUrl(item, false, ContentIncoFragment.startTime);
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
            // The whole item view is the text view.
            name = (TextView) view;
        }
    }
}
