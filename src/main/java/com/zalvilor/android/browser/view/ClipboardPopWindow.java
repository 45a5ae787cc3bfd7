/*
 * Ties a clipboard-paste popup to a search field. The constructor inflates the popup's text view,
 * gives it a click listener that closes the popup and pastes, and sets the field's focus listener,
 * which fills and shows the popup. Both listeners share the popup and its text view, so the text
 * pasted is the clipboard text read when focus arrived, not a fresh read at the time of the tap.
 */
package com.zalvilor.android.browser.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.android.browser.R;

/**
 * Popup at the search box for the clipboard's text. It shows under the box when the box gets
 * focus and the clipboard holds text; a tap puts that text into the box. The search page closes it
 * as soon as the user types or leaves.
 */
public class ClipboardPopWindow {

    private final PopupWindow popupWindow;

    public ClipboardPopWindow(Context context, final EditText searchEditText) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final TextView textView = (TextView) View.inflate(context, R.layout.clipboard_pop_window, null);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                searchEditText.setText(textView.getText());
                searchEditText.setSelection(searchEditText.length());
            }
        });
        // This replaces any focus listener already set on the field, so nothing else may depend on
        // one.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ClipData clip = clipboard.getPrimaryClip();
                if (hasFocus && clip != null && clip.getItemCount() > 0) {
                    // coerceToText turns a non-text item, such as a URI, into text as well; only
                    // the first item is offered.
                    CharSequence text = clip.getItemAt(0).coerceToText(v.getContext());
                    if (!TextUtils.isEmpty(text)) {
                        textView.setText(text);
                        popupWindow.showAsDropDown(searchEditText);
                    }
                }
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
