/*
 * Phone subclass of BaseUi. Its only added behaviour is the tab switcher dialog, which reads the
 * tabs from the controller's TabControl and calls back into Controller to switch tabs or open a
 * new one.
 */
package com.zalvilor.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.List;

/**
 * The phone layout of the browser screen. Its combo view is the tab switcher, opened from the
 * search card's tab counter.
 */
public class PhoneUi extends BaseUi {

    public PhoneUi(Activity activity, Controller controller) {
        super(activity, controller);
    }

    /**
     * Lists the open tabs with the given one checked, and a last row for a new tab. A pick switches
     * to that tab or opens the new one; the switcher appears without animation whatever animate is.
     */
    public void showComboView(ComboHomeViews view, Tab tab, boolean animate) {
        final List<Tab> tabs = controller.getTabControl().getTabs();
        // One row per tab plus one: with two tabs the rows are tab 0, tab 1 and new tab, and index
        // 2 opens a new tab.
        String[] rows = new String[tabs.size() + 1];
        for (int i = 0; i < tabs.size(); i++) {
            Tab each = tabs.get(i);
            // Label order: the home page label first, else the title, else the URL.
            rows[i] = each.isHomePage() ? activity.getString(R.string.home_page)
                    : !TextUtils.isEmpty(each.getTitle()) ? each.getTitle() : each.getUrl();
        }
        rows[tabs.size()] = activity.getString(R.string.new_tab);
        // indexOf gives -1 when tab is not in the list, and then no row starts checked.
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(rows, tabs.indexOf(tab), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which indexes the snapshot taken when the dialog opened, so a pick maps
                        // to the Tab object listed at that time.
                        if (which < tabs.size()) {
                            controller.switchToTab(tabs.get(which));
                        } else {
                            controller.openTab(null);
                        }
                    }
                })
                .show();
    }
}
