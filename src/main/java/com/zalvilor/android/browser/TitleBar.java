/*
 * Inflated bar whose child views are wired by setup, which must run after inflation and before
 * setUrl. A tap on the address sends its current text to the ViewPageController's search, and the
 * menu tap goes to BaseUi.onSettingClick. The two stub methods answer layout and scroll questions
 * for a bar that stays outside the page.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bar above a web page: the page's address (a tap opens the search page with it) and the menu
 * button. It is hidden on the home page, which has the search card instead, and in full screen.
 */
public class TitleBar extends LinearLayout {

    private TextView urlView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(final BaseUi ui, final UiController uiController) {
        // urlView stays null until setup runs.
        urlView = (TextView) findViewById(R.id.title_url);
        urlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text shown at that moment, not a stored URL, fills the search page.
                ui.getViewPageController().startSearch(urlView.getText().toString());
            }
        });
        findViewById(R.id.title_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ui.onSettingClick(v, uiController);
            }
        });
    }

    void setUrl(String url) {
        urlView.setText(url);
    }

    /** The bar sits above the WebView, not inside the page, so none of it is embedded there. */
    public int getEmbeddedHeight() {
        return 0;
    }

    /** The bar stays in place while the page scrolls. */
    public void onWebViewScrolled() {
    }
}
