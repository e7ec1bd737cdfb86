/*
 * Pager adapter that serves pages from a list of fragments supplied by the caller, so the page
 * count and page order follow that list directly.
 */
package com.pritatix.jbz.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

public class JbzPagerAdapter extends FragmentPagerAdapter {

    /**
     * 用于装填fragment的集合
     */
    private List<Fragment> fragments;

    public JbzPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        // The list is stored as given, not copied, and getCount and getItem read it on each call.
        this.fragments = fragments;
    }

    /**
     * @return fragments总数
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
