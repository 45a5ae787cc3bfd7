/*
 * Fills the shared dialog with the delete-history texts and routes its positive button to a
 * listener that is supplied later.
 */
package com.zalvilor.android.browser.widget;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.browser.R;

/**
 * Asks before all search history is deleted. The confirm listener does the deleting and closes
 * the dialog itself, so a failed delete leaves it open.
 */
public class BrowserDelHistoryDialog extends BrowserDialog {

    private View.OnClickListener confirmListener;

    public BrowserDelHistoryDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentTextRes(R.string.search_history_delete_confirm);
        setNegativeTextRes(R.string.search_history_cancel);
        setPositiveTextRes(R.string.search_history_delete);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void onPositiveClick() {
        // setOnConfirmClickListener must have been called before the positive button is pressed;
        // the listener receives the positive button as its view.
        confirmListener.onClick(getPositiveButton());
    }
}
