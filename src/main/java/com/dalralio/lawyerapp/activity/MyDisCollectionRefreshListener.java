/*
 * Turns pull gestures on the collection list into reload or next-page requests by setting the
 * fragment's paging fields before getData reads them.
 */
package com.dalralio.lawyerapp.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyDisCollectionRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final MyDisCollectionFragment fragment;
    MyDisCollectionRefreshListener(MyDisCollectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Both fields must be set before getData runs: getData sends rp_start, and the response
        // handler reads isRefreshDown.
        fragment.isRefreshDown = true;
        fragment.rp_start = 0;
        fragment.getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        fragment.isRefreshDown = false;
        // The next page starts after the rows already held, so with 40 rows loaded it requests
        // start=40.
        fragment.rp_start = fragment.dataListCollect.size();
        fragment.getData();
    }
}
