package com.dalralio.lawyerapp.widget;

import android.support.v4.view.ViewPager;

import com.dalralio.lawyerapp.utils.CommonUtils;

class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {
    final ReplyLayout layout;

    EmojiPageChangeListener(ReplyLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageSelected(int position) {
        // The emoji click listener reads pageIndex to find the tapped page; the dots follow it.
        this.layout.pageIndex = position;
        CommonUtils.selectOvalDot(position, this.layout.dotIndicators);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
