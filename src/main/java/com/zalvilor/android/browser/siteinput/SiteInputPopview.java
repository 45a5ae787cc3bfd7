/*
 * Shows a row of four shortcut buttons pinned to the bottom of the activity's content frame,
 * raised by a caller-given bottom margin, and passes the text of each clicked button to an
 * OnKeyClickListener. The first show inflates the layout, binds the buttons and adds the row to
 * the content frame. Later calls only move and unhide the same view, and hide sets it to GONE.
 * updateKeyLabels switches the labels between URL prefixes and domain suffixes.
 */
package com.zalvilor.android.browser.siteinput;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvilor.android.browser.R;

public class SiteInputPopview implements View.OnClickListener {

    public interface OnKeyClickListener {
        void OnKeyClick(View view, String keyString);
    }

    /**
     * UI
     */
    private FrameLayout contentLayout;
    private LinearLayout popLayout;
    private Button key1Button;
    private Button key2Button;
    private Button key3Button;
    private Button key4Button;

    private OnKeyClickListener clickListener;

    /**
     * Each array needs at least four entries, because updateKeyLabels reads indexes 0 to 3
     * directly.
     */
    private String[] domainSuffixes = { ".com", ".gov", ".edu", ".html" };
    private String[] urlPrefixes = { "http://", "https://", "www.", "m." };

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        clickListener = listener;
    }


    /**
     * The context must be an Activity for the cast. isUrl only takes effect on the first call.
     * After that the labels stay as they are until updateKeyLabels is called.
     */
    public void show(Context context, int bottom, boolean isUrl) {
        contentLayout = (FrameLayout) ((Activity) context).findViewById(android.R.id.content);
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (popLayout == null) {
            popLayout = (LinearLayout) mInflater.inflate(R.layout.pop_site_key_layout, null);
            bindKeys(isUrl);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.setMargins(0, 0, 0, bottom);
            popLayout.setLayoutParams(params);
            // The view is added only once, because a view that already has a parent cannot be
            // added again; later calls reuse it.
            contentLayout.addView(popLayout);
        } else {
            // New layout params are built on every call so the margin follows the current bottom
            // value.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            params.setMargins(0, 0, 0, bottom);
            popLayout.setLayoutParams(params);
            popLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindKeysDefault() {
        bindKeys(true);
    }


    private void bindKeys(boolean isUrl) {
        key1Button = (Button) popLayout.findViewById(R.id.btn_key1);
        key2Button = (Button) popLayout.findViewById(R.id.btn_key2);
        key3Button = (Button) popLayout.findViewById(R.id.btn_key3);
        key4Button = (Button) popLayout.findViewById(R.id.btn_key4);

        key1Button.setOnClickListener(this);
        key2Button.setOnClickListener(this);
        key3Button.setOnClickListener(this);
        key4Button.setOnClickListener(this);

        updateKeyLabels(isUrl);
    }

    public void updateKeyLabels(boolean isUrl) {
        if (key4Button == null || key3Button == null || key2Button == null || key1Button == null) {
            return ;
        }
        if (isUrl) {
            key1Button.setText(urlPrefixes[0]);
            key2Button.setText(urlPrefixes[1]);
            key3Button.setText(urlPrefixes[2]);
            key4Button.setText(urlPrefixes[3]);
        } else {
            key1Button.setText(domainSuffixes[0]);
            key2Button.setText(domainSuffixes[1]);
            key3Button.setText(domainSuffixes[2]);
            key4Button.setText(domainSuffixes[3]);
        }
    }


    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.OnKeyClick(view, ((Button)view).getText().toString());
        }
    }

    /**
     * Does nothing before the first show. The view stays attached so that show can reuse it.
     */
    public void hide() {
        if (popLayout != null) {
            popLayout.setVisibility(View.GONE);
        }
    }
}
