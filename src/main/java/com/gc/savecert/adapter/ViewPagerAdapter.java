/*
 * Serves fragments from a list to a ViewPager by position, and the page count is the list size.
 */
package com.gc.savecert.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页三个页面的适配器。Pages appear in the order they were added; the fragments are kept by the
 * FragmentManager, so each page is created once.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position at or beyond the list size throws IndexOutOfBoundsException.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Add every page before the adapter is set on the pager. Adding one later without
     * notifyDataSetChanged leaves getCount out of step with the pager.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }
}
