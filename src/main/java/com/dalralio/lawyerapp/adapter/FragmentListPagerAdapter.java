/*
 * Serves a caller-supplied list of Fragment pages to a ViewPager through FragmentPagerAdapter.
 * That base class asks getItem for a page only when the FragmentManager holds none for that
 * position yet.
 */
package com.dalralio.lawyerapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference; each element must be a Fragment, and the page count follows the list's
     * size.
     */
    private List pages;

    public FragmentListPagerAdapter(FragmentManager fm, List pages2) {
        super(fm);
        pages = pages2;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) pages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

}
