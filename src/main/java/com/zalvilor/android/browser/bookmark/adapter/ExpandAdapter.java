/*
 * Shows bookmark folders as one flat list in which each Section header is followed by its UrlData
 * rows. The rows are read from a list that the owner clears and refills. The layout resource id
 * also serves as the view type: getItemViewType picks a layout from the element's class, and
 * createHolder inflates that id directly. Tapping a row passes its url and title to the click
 * listener, and long-pressing a row or a header opens a delete popup placed by needsPopupAbove.
 * Tapping a header's arrow asks the StateChangeListener to expand or collapse that section.
 */
package com.zalvilor.android.browser.bookmark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserBookmarksAdapter;
import com.zalvilor.android.browser.BrowserBookmarksItem;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.bookmark.DeleteBookMarkPop;
import com.zalvilor.android.browser.bookmark.DeleteFolderPop;
import com.zalvilor.android.browser.bookmark.UrlData;
import com.zalvilor.android.browser.image.ImageLoader;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.view.RoundImageView;

import java.util.ArrayList;

public class ExpandAdapter extends RecyclerView.Adapter {

    /**
     * Header layout id, which is also the view type reported for headers. It must differ from
     * itemLayoutRes, because the ViewHolder and bindHolder tell the two kinds apart only by this
     * value.
     */
    private static final int sectionLayoutRes = R.layout.layout_section;
    private static final int itemLayoutRes = R.layout.item_bookmark;
    private final Context context;
    private final BrowserBookmarksAdapter.OnBookmarksClickListener clickListener;
    private final StateChangeListener stateListener;
    /**
     * Held by reference, not copied: the owner clears and refills this same list and then notifies
     * the adapter. Each element is a Section or a UrlData, and anything that is not a Section is
     * cast to UrlData when bound.
     */
    private ArrayList<Object> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ExpandAdapter(Context context, ArrayList<Object> items, BrowserBookmarksAdapter.OnBookmarksClickListener clickListener, StateChangeListener stateListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.stateListener = stateListener;
        this.items = items;
    }

    private boolean isSection(int position) {
        return items.get(position) instanceof Section;
    }

    /**
     * Branches on the holder's stored view type rather than on the element. The element at this
     * position must therefore match the type the holder was created for, which holds as long as
     * the list never changes without a notify.
     */
    public void bindHolder(final ViewHolder holder, int position) {
        if (holder.viewType == itemLayoutRes) {
            final UrlData urlData = (UrlData) items.get(position);
            holder.titleView.setText(urlData.title);
            holder.urlView.setText(urlData.url);
            ImageLoader.getInstance().loadImage(context, urlData.thumbnail, holder.thumbView, R.drawable.ic_default_recommend, R.drawable.ic_default_recommend);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only url and title are copied into the item given to the listener; the
                    // thumbnail and display title are not passed on.
                    BrowserBookmarksItem item = new BrowserBookmarksItem();
                    item.url = urlData.url;
                    item.title = urlData.title;
                    clickListener.onBookmarkClick(item);
                }
            });

            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DeleteBookMarkPop deleteBookMarkPop = new DeleteBookMarkPop(context,urlData.url,urlData.title,urlData.displayTitle,true);
                    View conentView = deleteBookMarkPop.getContentView();
                    // When there is too little room below the row, the popup is lifted by its own
                    // measured height plus 30dp, so it ends above the row's bottom edge. Otherwise
                    // it is only shifted up 30dp. The x offset is two thirds of the screen width,
                    // for example 720px on a 1080px screen.
                    if (needsPopupAbove(v, conentView)){
                        conentView.measure(0, 0);
                        int height = conentView.getMeasuredHeight();
                        deleteBookMarkPop.showAsDropDown(v, DisplayUtil.getScreenWidth(context) * 2 / 3,-height-DisplayUtil.dpToPx(context, 30));
                    }else {
                        deleteBookMarkPop.showAsDropDown(v,DisplayUtil.getScreenWidth(context) * 2 / 3, -DisplayUtil.dpToPx(context, 30));
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

        } else if (holder.viewType == sectionLayoutRes) {
            final Section section = (Section) items.get(position);
            holder.sectionTitleView.setText(section.getTitle());
            holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Headers open the folder delete popup, which is given only the section title,
                    // and it is placed by the same rule as the rows.
                    DeleteFolderPop deleteFolderPop= new DeleteFolderPop(context,section.getTitle());
                    View conentView = deleteFolderPop.getContentView();
                    if (needsPopupAbove(v, conentView)){
                        conentView.measure(0, 0);
                        int height = conentView.getMeasuredHeight();
                        deleteFolderPop.showAsDropDown(v, DisplayUtil.getScreenWidth(context) * 2 / 3,-height-DisplayUtil.dpToPx(context, 30));
                    }else {
                        deleteFolderPop.showAsDropDown(v,DisplayUtil.getScreenWidth(context) * 2 / 3, -DisplayUtil.dpToPx(context, 30));
                    }
                    return true;
                }
            });
            // An up arrow means the section's rows are shown; a new Section starts expanded, so
            // headers show the up arrow until collapsed.
            if (section.expanded) {
                holder.toggleView.setImageResource(R.drawable.ic_browser_arrow_up);
            } else {
                holder.toggleView.setImageResource(R.drawable.ic_browser_arrow_down);
            }
            holder.toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch reads the state before the toggle, because expanded is changed by
                    // the listener, not here. The arrow is set at once, although the listener's
                    // refresh rebinds every row anyway.
                    if (section.expanded) {
                        stateListener.onSectionStateChange(section, false);
                        holder.toggleView.setImageResource(R.drawable.ic_browser_arrow_down);
                    } else {
                        stateListener.onSectionStateChange(section, true);
                        holder.toggleView.setImageResource(R.drawable.ic_browser_arrow_up);
                    }
                }
            });
        }
    }

    /**
     * viewType is a layout resource id, so it is inflated as is. attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and rows are told apart only by the element's class, and the matching layout id
        // is returned as the type.
        if (isSection(position)) {
            return sectionLayoutRes;
        }
        else {
            return itemLayoutRes;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up only the views of its own type; the other type's fields stay null, so bindHolder
     * must test viewType before touching them.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        int viewType;
        TextView sectionTitleView;
        ImageView toggleView;
        TextView titleView;
        TextView urlView;
        RoundImageView thumbView;

        View rootView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            this.rootView = itemView;
            if (viewType == itemLayoutRes) {
                titleView = (TextView) itemView.findViewById(R.id.bookmark_item_title);
                urlView = (TextView) itemView.findViewById(R.id.bookmark_item_url);
                thumbView = (RoundImageView) itemView.findViewById(R.id.bookmark_item_thumb);
            } else {
                sectionTitleView = (TextView) itemView.findViewById(R.id.text_section);
                toggleView = (ImageView) itemView.findViewById(R.id.toggle_button_section);
            }
        }
    }

    /**
     * Compares the space from the anchor's bottom edge to the screen bottom with the popup's
     * height measured without limits (measure(0, 0) is an UNSPECIFIED spec). For example, with a
     * 1920px screen, an anchor top at 1700px and an anchor height of 150px, 70px remain, so a
     * 200px popup returns true.
     */
    private boolean needsPopupAbove(View anchor, View conentView) {

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // 获取需要在其上方显示的控件的高度
        int anchorHeight = anchor.getHeight();
        // 获取屏幕的高度
        int screenHeight = DisplayUtil.getScreenHeight(anchor.getContext());
        // 计算出在下方的剩余高度
        int rest = screenHeight - location[1] - anchorHeight;

        // 获取popup window的高度
        conentView.measure(0, 0);
        int popupHeight = conentView.getMeasuredHeight();

        return rest < popupHeight;
    }
}
