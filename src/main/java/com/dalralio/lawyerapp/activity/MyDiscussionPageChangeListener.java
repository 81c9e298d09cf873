/*
 * Keeps the tab row in step with the pager: on each page selection every tab is reset to the
 * normal colour and the selected tab is highlighted; scroll callbacks are ignored.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

class MyDiscussionPageChangeListener implements ViewPager.OnPageChangeListener {
    final MyDiscussionActivity activity;
    MyDiscussionPageChangeListener(MyDiscussionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < activity.tv_tips.length; i++) {
            activity.tv_tips[i].setTextColor(Color.parseColor("#4E4E52"));
        }
        // position indexes tv_tips directly, so the tabs and pages must keep the same order and
        // the same count of three.
        activity.tv_tips[position]
                .setTextColor(Color.parseColor("#13A7E5"));

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
