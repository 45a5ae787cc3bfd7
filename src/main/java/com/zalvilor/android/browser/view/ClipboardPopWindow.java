package com.zalvilor.android.browser.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Popup at the search box for the clipboard's text. The search page closes it as soon as the user
 * types or leaves.
 */
public class ClipboardPopWindow {

    private final PopupWindow popupWindow;

    public ClipboardPopWindow(Context context, EditText searchEditText) {
        popupWindow = new PopupWindow(context);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
