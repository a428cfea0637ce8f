/*
 * Supplies a FragmentPagerAdapter with a caller-built list of fragments, so the pager's page count
 * and order are exactly the list's size and order.
 */
package com.brasazo.appstoenjoy.newappenterprise.customLists;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of pages: position i shows fragments.get(i).
 */
public class MyPageAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list itself is kept, in the order the pages appear; getItem and getCount both
     * read it.
     */
    private final List<Fragment> fragments;

    public MyPageAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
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
