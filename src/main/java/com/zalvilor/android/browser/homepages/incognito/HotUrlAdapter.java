/*
 * Builds the rows of a RecyclerView from a list of HotUrlData, with one row per theme. Each bind
 * shows the theme name and image, then fills up to three fixed link slots from the theme's details
 * and hides the slots it does not use. A click on a slot reports an analytics event with the theme
 * name and slot number. It then asks the BrowserActivity that was on top at bind time to open that
 * entry's url, passing mTime along. The list reference is kept as given and read on every bind and
 * count.
 */
package com.zalvilor.android.browser.homepages.incognito;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.browser.BrowserActivity;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.image.ImageLoader;
import com.briteria.common.base.ActivityStackHelper;

import java.util.HashMap;
import java.util.List;

public class HotUrlAdapter extends RecyclerView.Adapter<HotUrlAdapter.ViewHolder> {
    /**
     * Backing rows; this must be non-null, because getItemCount and onBindViewHolder dereference
     * it directly.
     */
    private List<HotUrlData> list;
    private Context mContext;
    /**
     * Passed unchanged as the third argument of every openUrl call made from a slot click.
     */
    private final long mTime;

    public HotUrlAdapter(Context context, List<HotUrlData> list, long time) {
        this.list = list;
        this.mContext = context;
        mTime = time;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_inco_hoturl, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the slot click listeners below can capture it for the analytics map.
        final String themeName = list.get(position).theme.name;
        holder.themeTitle.setText(themeName);
        // The default icon serves as both placeholder and error image for the theme picture.
        ImageLoader.getInstance().loadImage(mContext,list.get(position).theme.image,
                holder.themeImage, R.drawable.ic_default_url_icon,
                R.drawable.ic_default_url_icon);
        List<HotUrlBean> details = list.get(position).details;
        // Holders are recycled, so all three slots are hidden first. Without this, a theme with
        // fewer details would still show slots left over from a row bound earlier.
        holder.url3Layout.setVisibility(View.GONE);
        holder.url2Layout.setVisibility(View.GONE);
        holder.url1Layout.setVisibility(View.GONE);
        if (details != null && details.size() > 0) {
            // Read once per bind and captured by the listeners; a click does nothing unless this
            // activity is a BrowserActivity.
            final Activity activity = ActivityStackHelper.getTopActivity();
            int detailCount = details.size();
            // Caps the row at three slots. For example, five details give showCount 3, and entries
            // 3 and 4 are never shown. Null or empty details skip the switch, so all slots stay
            // hidden.
            int showCount = detailCount > 3 ? 3 : detailCount;
            // Fall through so that every entry up to showCount gets bound
            switch (showCount) {
                case 3:
                    // Slot 3 shows details[2], and its label text is the entry's url. Each case
                    // sets up its slot and then falls into the next one, so showCount 2 binds
                    // details[1] into slot 2, then details[0] into slot 1, and stops at the break.
                    final HotUrlBean bean3 = details.get(2);
                    ImageLoader.getInstance().loadImage(mContext,bean3.icon,
                            holder.url3Image, R.drawable.ic_default_url_icon,
                            R.drawable.ic_default_url_icon);
                    holder.url3Title.setText(bean3.url);
                    holder.url3Layout.setVisibility(View.VISIBLE);
                    holder.url3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("ty", themeName);
                            // The reported value is the slot number (3 here), not the list index
                            // (2).
                            map.put("tyl", String.valueOf(3));
                            OALogger.reportEvent("private_sitepage_theme", map);
                            if (activity != null && activity instanceof BrowserActivity) {
                                ((BrowserActivity) activity).getUiController().getTabController().openUrl(bean3.url,false,mTime);
                            }
                        }
                    });
                case 2:
                    // Slot 2 takes details[1], the same way slot 3 takes details[2].
                    final HotUrlBean bean2 = details.get(1);
                    ImageLoader.getInstance().loadImage(mContext,bean2.icon, holder.url2Image, R
                            .drawable.ic_default_url_icon,
                            R.drawable.ic_default_url_icon);
                    holder.url2Title.setText(bean2.url);
                    holder.url2Layout.setVisibility(View.VISIBLE);
                    holder.url2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("ty", themeName);
                            // Reports slot 2 for the second entry.
                            map.put("tyl", String.valueOf(2));
                            OALogger.reportEvent("private_sitepage_theme", map);
                            if (activity != null && activity instanceof BrowserActivity) {
                                ((BrowserActivity) activity).getUiController().getTabController().openUrl(bean2.url,false,mTime);
                            }
                        }
                    });
                case 1:
                    // Slot 1 always takes details[0] whenever any detail exists.
                    final HotUrlBean bean1 = details.get(0);
                    ImageLoader.getInstance().loadImage(mContext,bean1.icon,
                            holder.url1Image, R
                            .drawable.ic_default_url_icon,
                            R.drawable.ic_default_url_icon);
                    holder.url1Title.setText(bean1.url);
                    holder.url1Layout.setVisibility(View.VISIBLE);
                    holder.url1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("ty", themeName);
                            map.put("tyl", String.valueOf(1));
                            OALogger.reportEvent("private_sitepage_theme", map);
                            if (activity != null && activity instanceof BrowserActivity) {
                                ((BrowserActivity) activity).getUiController().getTabController().openUrl(bean1.url,false,mTime);
                            }
                        }
                    });
                    // This is the only break in the switch, and it ends the fall-through after
                    // slot 1.
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        // One row per HotUrlData, however many details each one holds.
        return list.size();
    }

    /**
     * Caches the views of view_inco_hoturl. Slot n's image, label and container are looked up by
     * the ids numbered n.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView themeTitle;
        ImageView themeImage;
        ImageView url1Image, url2Image, url3Image;
        TextView url1Title, url2Title, url3Title;
        LinearLayout url1Layout, url2Layout, url3Layout;

        ViewHolder(View view) {
            super(view);
            themeTitle = (TextView) view.findViewById(R.id.tv_theme_title);
            themeImage = (ImageView) view.findViewById(R.id.iv_theme_title);
            url3Image = (ImageView) view.findViewById(R.id.iv_url3_title);
            url2Image = (ImageView) view.findViewById(R.id.iv_url2_title);
            url1Image = (ImageView) view.findViewById(R.id.iv_url1_title);

            url3Title = (TextView) view.findViewById(R.id.tv_url3_title);
            url2Title = (TextView) view.findViewById(R.id.tv_url2_title);
            url1Title = (TextView) view.findViewById(R.id.tv_url1_title);

            url1Layout = (LinearLayout) view.findViewById(R.id.ll_url1);
            url2Layout = (LinearLayout) view.findViewById(R.id.ll_url2);
            url3Layout = (LinearLayout) view.findViewById(R.id.ll_url3);
        }
    }
}
