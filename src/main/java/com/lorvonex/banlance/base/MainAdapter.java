/*
 * Backs a pager with a caller-supplied list of fragments. Page count and each page come straight
 * from that list.
 */
package com.lorvonex.banlance.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainAdapter extends FragmentPagerAdapter {
    /**
     * Stored by reference, so later changes to the caller's list change what the adapter reports.
     */
    private ArrayList<Fragment> fragments;

    public MainAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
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

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position gets the same fixed title.
        return "aaasasa";
    }


}
