/*
 * Turns pull gestures on the replied-posts list into reload or next-page requests by setting the
 * fragment's paging fields before getData.
 */
package com.dalralio.lawyerapp.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyDisCommendRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final MyDisCommendFragment fragment;
    MyDisCommendRefreshListener(MyDisCommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // These fields must be set before getData, which sends rp_start; the response handler
        // later reads isRefreshDown.
        fragment.isRefreshDown = true;
        fragment.rp_start = 0;
        fragment.getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        fragment.isRefreshDown = false;
        // With 20 posts held, the next request asks for start=20.
        fragment.rp_start = fragment.dataList.size();
        fragment.getData();
    }
}
