/*
 * Holds the ordered list of open tabs and the current pointer, and tells registered listeners the
 * new count after each add or remove. Controller decides which tab is current; this class only
 * clears the pointer when the current tab is removed.
 */
package com.zalvilor.android.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's open tabs and which of them is current. Listeners hear the tab count on every
 * change.
 */
public class TabControl {

    /** Told the new number of tabs after a tab is added or removed. */
    public interface OnTabCountChangeListener {
        void onTabCountChanged(int size);
    }

    private final Controller controller;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabCountChangeListener> countListeners = new ArrayList<>();
    private Tab currentTab;

    public TabControl(Controller controller) {
        this.controller = controller;
    }

    /** Adds a tab showing the home page; it does not become current. */
    public Tab createNewTab() {
        Tab tab = new Tab(controller);
        tabs.add(tab);
        // Listeners hear the new count before the caller makes the tab current.
        notifyCountChanged();
        return tab;
    }

    public void removeTab(Tab tab) {
        // A tab not in the list, or removed twice, is ignored: it is not destroyed again and
        // listeners hear nothing.
        if (tabs.remove(tab)) {
            tab.destroy();
            if (currentTab == tab) {
                // The pointer becomes null rather than moving to another tab; the caller chooses
                // the next one.
                currentTab = null;
            }
            notifyCountChanged();
        }
    }

    public Tab getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(Tab tab) {
        // Does not check that tab is in the list.
        currentTab = tab;
    }

    public List<Tab> getTabs() {
        // A copy, so callers can remove tabs while looping over it and cannot change the list
        // itself.
        return new ArrayList<>(tabs);
    }

    public void addOnTabCountChangeListener(OnTabCountChangeListener listener) {
        countListeners.add(listener);
    }

    private void notifyCountChanged() {
        for (OnTabCountChangeListener listener : countListeners) {
            listener.onTabCountChanged(tabs.size());
        }
    }
}
