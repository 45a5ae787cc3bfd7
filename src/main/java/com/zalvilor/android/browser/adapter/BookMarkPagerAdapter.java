/*
 * Supplies a fragment pager with pages taken from a list the caller passes in, one page per
 * element in list order. The list is kept by reference, and getItem and getCount read it directly.
 */
package com.zalvilor.android.browser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class BookMarkPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public BookMarkPagerAdapter(FragmentManager childFragmentManager,List<Fragment> fragments) {
        super(childFragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
