/*
 * Shows a search-engine picker in a popup centred on the screen, built from the same layouts and
 * with the same saving behaviour as the anchored picker. setup runs from the constructor, builds
 * the window and loads the engine list once. Tapping a row saves the engine into BrowserSettings
 * and two preference keys, turns off engine auto switching and closes the popup through
 * dismissPopup, which also notifies the listener. No dismiss listener is installed, so only
 * dismissPopup clears the showing flag and calls the listener.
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

import java.util.List;

public class SettingEnginePopWindow implements AdapterView.OnItemClickListener {


    /**
     * Width in dp, converted to pixels when the window is built.
     */
    private final static int POPUP_WIDTH = 178;
    private EngineAdapter engineAdapter;
    private PopupWindow popupWindow;
    private ListView engineList;
    private Context context;
    private View contentView;
    private BrowserSettings settings;
    private BaseUi.SelectSearchEngineListener listener;
    /**
     * Set by show and cleared only by dismissPopup.
     */
    private boolean showing = false;
    private List<SearchEngineInfo> engines;

    public SettingEnginePopWindow(Context context, BaseUi.SelectSearchEngineListener selectSearchEngineListener) {
        this.context = context;
        this.listener = selectSearchEngineListener;
        setup();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves the choice without closing the popup.
        engineAdapter.selectEngine(position);
    }


    public void setup() {
        contentView = View.inflate(context, R.layout.layout_select_engine_popwindow, null);
        // The window is created focusable; show turns focus off before displaying it.
        popupWindow = new PopupWindow(contentView, DisplayUtil.dpToPx(context, POPUP_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets an outside tap close the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        settings = BrowserSettings.getInstance();
        // Engines are read once and are not refreshed while this instance lives.
        engines = SearchEngines.getSearchEngineInfos(context);
        engineAdapter = new EngineAdapter(context, engines);
        engineList = contentView.findViewById(R.id.lv_select_engine);
        engineList.setAdapter(engineAdapter);
        engineList.setOnItemClickListener(this);
    }

    public void show(View anchorView) {
        showing = true;
        popupWindow.setFocusable(false);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Centred on the screen of the anchor's window with no offset; the anchor only supplies
        // that window.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

    }


    /**
     * Every close made through here notifies the listener, whether or not the engine changed.
     */
    public void dismissPopup() {
        showing = false;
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
            // Reads the outer list, which is the same list handed to this adapter in setup.
            String iconUrl = SettingEnginePopWindow.this.engines.get(i).icon;
            // Without an icon URL, the lowercased name is matched against each custom name. For
            // example, a name containing the entry at index 2 gets SEARCH_ENGINE_ICONS[2], a later
            // match overrides it, and with no match the layout's default image stays.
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
         * Writes the engine object to settings and its name under both preference keys, then turns
         * off auto switching.
         */
        public void selectEngine(int index) {
            BrowserSettings.getInstance().setSearchEngine(engines.get(index));
            settings.getPreferences().edit().putString("search_engine", engines.get(index).getName()).apply();
            settings.getPreferences().edit().putString("user_select_engine", engines.get(index).getName()).apply();
            settings.setEngineAutoSwitch(false);
        }
    }
}
