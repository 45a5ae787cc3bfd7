/*
 * Popup menu built from one inflated layout. Every row sends its taps to this class, which routes
 * each by view id to one Listener method. The setters only change how rows look (enabled, selected
 * or faded) and work any time after construction. The owner must call setListener before the menu
 * takes taps.
 */
package com.zalvilor.android.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The main menu: a drop-down of seven rows (forward, bookmark star, accelerate, refresh,
 * bookmarks, settings, about). FeatureMenuManage sets its state and handles the rows' clicks.
 */
public class FeatureMenuDialog extends PopupWindow implements View.OnClickListener {

    /** Told which row was clicked. */
    public interface Listener {
        void onForwardClick();

        void onBookmarkClick();

        void onAccelerateClick();

        void onRefreshClick();

        void onBookmarksPageClick();

        void onSettingsClick();

        void onAboutClick();
    }

    /**
     * A row must be listed here to get the padding and the click routing; a new row also needs a
     * branch in onClick and a Listener method.
     */
    private static final int[] ROWS = {
            R.id.menu_forward, R.id.menu_bookmark, R.id.menu_accelerate, R.id.menu_refresh,
            R.id.menu_bookmarks_page, R.id.menu_settings, R.id.menu_about
    };

    private final View menuView;
    private Listener listener;

    public FeatureMenuDialog(Context context, int textPaddingLeft) {
        super(context);
        menuView = LayoutInflater.from(context).inflate(R.layout.feature_menu_dialog, null);
        for (int id : ROWS) {
            View row = menuView.findViewById(id);
            // Only the left padding changes; the other sides keep the layout's values.
            row.setPadding(textPaddingLeft, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
            row.setOnClickListener(this);
        }
        setContentView(menuView);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setForwardEnabled(boolean enabled) {
        // A disabled row takes no clicks, so onForwardClick is not called while going forward is
        // impossible.
        menuView.findViewById(R.id.menu_forward).setEnabled(enabled);
    }

    /** The home page has no page to bookmark: the star row fades (its tap says why). */
    public void setIsHomePage(boolean homePage) {
        // Only the alpha changes, so the row stays clickable and onBookmarkClick still runs on the
        // home page.
        menuView.findViewById(R.id.menu_bookmark).setAlpha(homePage ? 0.4f : 1f);
    }

    public void setBookmarked(boolean bookmarked) {
        // Selected state lets the row's drawables show whether the page is bookmarked; it does not
        // change clicking.
        menuView.findViewById(R.id.menu_bookmark).setSelected(bookmarked);
    }

    public void setAccelerateEnabled(boolean enabled) {
        menuView.findViewById(R.id.menu_accelerate).setSelected(enabled);
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so it must be set before the menu is shown.
        int id = v.getId();
        if (id == R.id.menu_forward) {
            listener.onForwardClick();
        } else if (id == R.id.menu_bookmark) {
            listener.onBookmarkClick();
        } else if (id == R.id.menu_accelerate) {
            listener.onAccelerateClick();
        } else if (id == R.id.menu_refresh) {
            listener.onRefreshClick();
        } else if (id == R.id.menu_bookmarks_page) {
            listener.onBookmarksPageClick();
        } else if (id == R.id.menu_settings) {
            listener.onSettingsClick();
        } else if (id == R.id.menu_about) {
            listener.onAboutClick();
        }
    }
}
