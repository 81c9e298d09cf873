/*
 * Applies responses to the tag-107 request to MyDisCommendFragment. Posts parsed with
 * parseStickyPosts replace the list on a reload or are appended on a pull-up, and the tip view
 * then shows either the list or a no-posts message. Failures clear the list only on a reload and
 * stop the refresh animation. While the fragment is attached, a failure also shows a toast and,
 * for ApiUnknownException, a dialog.
 */
package com.dalralio.lawyerapp.activity;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;

import java.util.List;

class MyDisCommendHttpListener implements ApiCallback {
    final MyDisCommendFragment fragment;
    MyDisCommendHttpListener(MyDisCommendFragment fragment) {
        this.fragment = fragment;
    }

    public void onCancel() {
    }

    @Override
    public void onComplete(String result, int tag) {
        if (107 == tag) {
            List<DiscussionModel> l = JsonParser
                    .parseStickyPosts(result);
            // The list is cleared before the emptiness check, so a reload that returns nothing
            // shows the no-posts message.
            if (fragment.isRefreshDown) {
                fragment.dataList.clear();
            }
            if (l != null && l.size() > 0) {
                fragment.dataList.addAll(l);
            } else {
                // Only an empty pull-up page produces the toast, and only while the fragment has a
                // host activity.
                if (fragment.isRefreshDown != true && fragment.isAdded()) {
                    CommonUtils.showShortToast(fragment.getActivity(), "没有更多数据了");
                }
            }
            fragment.adapter.notifyDataSetChanged();
            fragment.pull_lv.onRefreshComplete();
            // This checks the merged list, so an empty next page after earlier rows keeps the list
            // visible.
            if (fragment.dataList.size() == 0) {
                fragment.loadView.showMessage("暂无帖子");
            } else {
                fragment.loadView.hide();
            }
        }
    }

    @Override
    public void onError(Exception exception, int tag) {
        if (107 == tag) {
            // A failed pull-up keeps existing rows; only a failed reload clears them and shows the
            // failure state.
            if (fragment.isRefreshDown) {
                fragment.dataList.clear();
                fragment.adapter.notifyDataSetChanged();
                fragment.loadView.showLoadFailed();
            }
            fragment.pull_lv.onRefreshComplete();
        }
        // The dialog for ApiUnknownException comes after this check, so a detached fragment gets
        // neither a toast nor a dialog.
        if (!fragment.isAdded()) {
            return;
        }
        if (exception instanceof ApiErrorException) {
            CommonUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.not_network));
        } else {
            CommonUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.link_fall));
        }
        // For ApiUnknownException the dialog is shown in addition to the link_fall toast.
        if (exception instanceof ApiUnknownException) {
            DialogUtils.showDialog(fragment.getActivity(), exception.getMessage());
        }
    }
}
