/*
 * Shows a popup list of search engines placed next to an anchor view, lets the user pick one and
 * saves the choice to browser settings. setup runs from the constructor and builds the window and
 * adapter once from the engines known at that time. show works out a screen position that keeps
 * the popup on screen and mirrors it for right-to-left layouts. dismissPopup clears the showing
 * flag, tells the listener the engine may have changed and closes the window. A selection writes
 * the engine to BrowserSettings and to two preference keys, and turns off automatic engine
 * switching.
 */
package com.zalvilor.android.browser.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.browser.BaseUi;
import com.zalvilor.android.browser.BrowserSettings;
import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.ViewPageController;
import com.zalvilor.android.browser.search.SearchEngineInfo;
import com.zalvilor.android.browser.search.SearchEnginePreference;
import com.zalvilor.android.browser.search.SearchEngines;
import com.zalvilor.android.browser.util.DisplayUtil;
import com.zalvilor.android.browser.util.ViewUtils;

import java.util.List;

public class SelectEnginePopWindow implements AdapterView.OnItemClickListener {


    /**
     * Width in dp, converted to pixels in setup.
     */
    private final static int POPUP_WIDTH = 178;
    private final static String[] COLUMNS = new String[]{"title", "url", "favicon"};
    /**
     * Offsets in dp that show adds to the popup position; ARROW_OFFSET_X_RTL replaces
     * ARROW_OFFSET_X in right-to-left layouts.
     */
    private final static int ARROW_OFFSET_Y = 9;
    private final static int ARROW_OFFSET_X = 6;
    private final static int ARROW_OFFSET_X_RTL = 16;
    private EngineAdapter engineAdapter;
    private PopupWindow popupWindow;
    private ListView engineList;
    private Context context;
    private View contentView;
    private BrowserSettings settings;
    private BaseUi.SelectSearchEngineListener listener;
    /**
     * True from show until dismissPopup. The dismiss listener reads it to avoid entering
     * dismissPopup a second time.
     */
    private boolean showing = false;
    private List<SearchEngineInfo> engines;

    public SelectEnginePopWindow(Context context, BaseUi.SelectSearchEngineListener selectSearchEngineListener) {
        this.context = context;
        this.listener = selectSearchEngineListener;
        setup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves the choice only; closing is left to the row's own click handler in getView.
        engineAdapter.selectEngine(position);
    }


    public void setup() {
        contentView = View.inflate(context, R.layout.layout_select_engine_popwindow, null);
        // The last argument makes the window focusable; show switches this off before displaying.
        popupWindow = new PopupWindow(contentView, DisplayUtil.dpToPx(context, POPUP_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets an outside tap close the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A close by an outside tap or back goes through dismissPopup too.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // dismissPopup clears showing before it calls dismiss, so this callback then sees
                // false and does nothing. Closes from outside taps or back still reach
                // dismissPopup.
                if (showing) {
                    dismissPopup();
                }
            }
        });
        settings = BrowserSettings.getInstance();
        // The engine list is read once; engines added later appear only in a newly built popup.
        engines = SearchEngines.getSearchEngineInfos(context);
        engineAdapter = new EngineAdapter(context, engines);
        engineList = contentView.findViewById(R.id.lv_select_engine);
        engineList.setAdapter(engineAdapter);
        engineList.setOnItemClickListener(this);
    }

    public void show(View anchorView, boolean selectChromeUI) {
        showing = true;
        popupWindow.setFocusable(false);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The content is measured up front because the window has not been laid out yet when its
        // position is computed.
        int popWinHeight = ViewUtils.measureHeight(popupWindow.getContentView());

        int locationx = location[0];
        int locationy = location[1];

        int screenHeight = DisplayUtil.getScreenHeight(anchorView.getContext());
        // If the popup would run past the screen bottom, it moves up so its bottom meets the
        // anchor's bottom, then it is clamped. For example, with screen 2000, anchor y 1800,
        // anchor height 100 and popup 400: 1800+400 > 2000, so up = 1400 and top = 1500; 1500+400
        // = 1900 fits, so y becomes 1500.
        if (locationy + popWinHeight > screenHeight) {
            int up = +location[1] - popWinHeight;
            int top = up + anchorView.getHeight();
            if (top + popWinHeight > screenHeight) {
                top = screenHeight - popWinHeight;
            }
            locationy = top;

        }

        // In right-to-left layouts x moves left by the popup-width dimension and the anchor width,
        // then back by 16 dp. In both branches y adds the search-engine height and subtracts 9 dp.
        if (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // arabic layout
            popupWindow.setAnimationStyle(R.style.select_engine_popwindow_arab);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                    locationx - (int) context.getResources().getDimension(R.dimen.most_visited_pop_width) - anchorView.getWidth() + DisplayUtil.dpToPx(context, ARROW_OFFSET_X_RTL)
                    , locationy + (int) context.getResources().getDimension(R.dimen.search_engine_height) - DisplayUtil.dpToPx(context, ARROW_OFFSET_Y));
        } else {
            // default layout
            popupWindow.setAnimationStyle(R.style.select_engine_popwindow);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, locationx + DisplayUtil.dpToPx(context, ARROW_OFFSET_X), locationy + (int) context.getResources().getDimension(R.dimen.search_engine_height) - DisplayUtil.dpToPx(context, ARROW_OFFSET_Y));
        }

    }


    public void dismissPopup() {
        // The flag is cleared first so the dismiss listener, which popupWindow.dismiss triggers,
        // does nothing.
        showing = false;
        // The listener is notified on every close made through here, whether or not the engine
        // changed.
        listener.updateSearchEngine();
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return showing;
    }

    private class EngineAdapter extends BaseAdapter {
        private Context context;
        private List<SearchEngineInfo> engines;
        private String[] customEngineNames;

        public EngineAdapter(Context context, List<SearchEngineInfo> engines) {
            this.context = context;
            this.engines = engines;
            customEngineNames = context.getResources().getStringArray(R.array.custom_search_engine);
        }

        @Override
        public int getCount() {
            return engines.size();
        }

        @Override
        public Object getItem(int i) {
            return engines.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            convertView = View.inflate(context, R.layout.item_select_search_engine, null);
            TextView searchEngineName = convertView.findViewById(R.id.select_search_engine_name);
            searchEngineName.setText(SearchEnginePreference.getSearchValue(context, engines.get(i).getName()));
            ImageView engineIcon = convertView.findViewById(R.id.icon_search_engine);
            // Reads the outer list, which is the same list that setup passed to this adapter.
            String iconUrl = SelectEnginePopWindow.this.engines.get(i).icon;
            // Without an icon URL, the lowercased engine name is checked against each custom name.
            // A match at index j uses SEARCH_ENGINE_ICONS[j], a later match overwrites an earlier
            // one, and with no match the layout's default image stays.
            if (TextUtils.isEmpty(iconUrl)) {
                for (int j = 0; j < customEngineNames.length; j++) {
                    if (engines.get(i).getName().toLowerCase().contains(customEngineNames[j])) {
                        engineIcon.setImageDrawable(context.getResources().getDrawable(ViewPageController.SEARCH_ENGINE_ICONS[j]));
                    }
                }
            } else {
                // A non-empty URL is loaded into the icon by Glide.
                Glide.with(context).load(iconUrl).into(engineIcon);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves first and then closes, so the listener notified by dismissPopup sees
                    // the new engine.
                    selectEngine(i);
                    dismissPopup();
                }
            });
            return convertView;
        }

        /**
         * Stores the engine in settings and writes its name under both preference keys, then turns
         * off engine auto switching.
         */
        public void selectEngine(int index) {
            BrowserSettings.getInstance().setSearchEngine(engines.get(index));
            settings.getPreferences().edit().putString("search_engine", engines.get(index).getName()).apply();
            settings.getPreferences().edit().putString("user_select_engine", engines.get(index).getName()).apply();
            settings.setEngineAutoSwitch(false);
        }
    }
}
