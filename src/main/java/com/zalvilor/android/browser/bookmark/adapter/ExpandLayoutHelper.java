/*
 * Keeps the bookmark folders and their URL lists in the order they were added, and flattens them
 * into the list an ExpandAdapter reads. The constructor puts a vertical list on the given
 * RecyclerView and registers this object as the adapter's state listener, so expand and collapse
 * taps come back here. The add and remove calls change only the model; nothing is shown until
 * refresh() rebuilds the flat list and notifies the adapter.
 */
package com.zalvilor.android.browser.bookmark.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.android.browser.BrowserBookmarksAdapter;
import com.zalvilor.android.browser.bookmark.UrlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpandLayoutHelper implements StateChangeListener {

    /**
     * Keyed by Section instance. LinkedHashMap keeps the order in which sections were first added,
     * and putting an existing key again does not move it.
     */
    private LinkedHashMap<Section,List<UrlData>> sectionItems = new LinkedHashMap<>();
    /**
     * The same list object that the adapter holds, so it is rebuilt in place and never reassigned.
     */
    private ArrayList<Object> adapterItems = new ArrayList<>();
    private ExpandAdapter adapter;
    /**
     * Maps a name to its single Section, so the same instance is found again as a key in
     * sectionItems and its expanded state survives.
     */
    private HashMap<String,Section> sectionsByName = new HashMap<>();


    public ExpandLayoutHelper(Context context, RecyclerView recyclerView, BrowserBookmarksAdapter.OnBookmarksClickListener clickListener) {

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new ExpandAdapter(context,adapterItems,clickListener, this);
        recyclerView.setAdapter(adapter);
    }

    public void refresh() {
        rebuildItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * The urls list is kept as given, and addItem/removeItem modify it in place. A name added again
     * keeps its section, place and state, and takes the new list.
     */
    public void addSection(String sectionName, List<UrlData> urls) {
        if (!sectionsByName.containsKey(sectionName)) {
            sectionsByName.put(sectionName, new Section(sectionName));
        }
        sectionItems.put(sectionsByName.get(sectionName), urls);
    }

    /**
     * The section must have been added first: for an unknown name both lookups return null and the
     * add throws NullPointerException.
     */
    public void addItem(String sectionName, UrlData url) {
        sectionItems.get(sectionsByName.get(sectionName)).add(url);

    }
    public void removeItem(String sectionName, UrlData url) {
        sectionItems.get(sectionsByName.get(sectionName)).remove(url);

    }

    /**
     * The Section is fetched from sectionsByName before that entry is dropped; in the other order
     * the first lookup would return null and the entry in sectionItems would not be removed.
     */
    public void removeSection(String sectionName) {
        sectionItems.remove(sectionsByName.get(sectionName));
        sectionsByName.remove(sectionName);

    }

    /**
     * Each section contributes its header, then its URLs only when expanded. For example, A
     * expanded with 2 URLs and B collapsed with 3 give [A, url1, url2, B], which is four rows.
     */
    private void rebuildItems() {
        adapterItems.clear();

        for (Map.Entry<Section,List<UrlData>> entry : sectionItems.entrySet()) {
            adapterItems.add(entry.getKey());
            if (entry.getKey().expanded) {
                adapterItems.addAll(entry.getValue());
            }
        }
    }

    /**
     * Stores the new state on the shared Section and rebuilds the whole list, so every visible row
     * is rebound.
     */
    @Override
    public void onSectionStateChange(Section section, boolean isExpanded) {
        section.expanded = isExpanded;
        refresh();
    }

}
