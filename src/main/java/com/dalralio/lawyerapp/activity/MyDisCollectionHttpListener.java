/*
 * Applies responses to the tag-100 collection request to MyDisCollectionFragment. Parsed posts
 * replace the list on a reload or are appended on a pull-up, and the tip view then shows either
 * the list or an empty message. Failures clear the list only on a reload. They then report the
 * error as a toast and, for ApiUnknownException, also as a dialog.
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

class MyDisCollectionHttpListener implements ApiCallback {
    final MyDisCollectionFragment fragment;
    MyDisCollectionHttpListener(MyDisCollectionFragment fragment) {
        this.fragment = fragment;
    }

    public void onCancel() {
    }

    @Override
    public void onComplete(String result, int tag) {
        if (100 == tag) {
            List<DiscussionModel> l = JsonParser.parsePosts(result);
            // The list is cleared before the emptiness check, so a reload that returns nothing
            // ends with an empty list and the empty-collection message.
            if (fragment.isRefreshDown) {
                fragment.dataListCollect.clear();
            }
            if (l != null && l.size() > 0) {
                fragment.dataListCollect.addAll(l);
            } else {
                // An empty page toasts only on a pull-up and only while the fragment is attached,
                // because getActivity() needs a host.
                if (fragment.isRefreshDown != true && fragment.isAdded()) {
                    CommonUtils.showShortToast(fragment.getActivity(), "没有更多数据了");
                }
            }
            fragment.adapterCollect.notifyDataSetChanged();
            fragment.pull_lv.onRefreshComplete();
            // The tip state depends on the merged list, not on this page: an empty pull-up page
            // after 20 rows still hides the tip.
            if (fragment.dataListCollect.size() == 0) {
                fragment.loadView.showMessageWithIcon("暂无相关讨论收藏", R.drawable.speech_none);
            } else {
                fragment.loadView.hide();
            }
        }
    }

    @Override
    public void onError(Exception exception, int tag) {
        // This dialog is shown for any tag, and it comes before the attachment check.
        if (exception instanceof ApiUnknownException) {
            DialogUtils.showDialog(fragment.getActivity(), exception.getMessage());
        }
        if (100 == tag) {
            // A failed pull-up keeps the rows already shown; only a failed reload clears them and
            // shows the failure state.
            if (fragment.isRefreshDown) {
                fragment.dataListCollect.clear();
                fragment.adapterCollect.notifyDataSetChanged();
                fragment.loadView.showLoadFailed();
            }
            fragment.pull_lv.onRefreshComplete();
        }
        // The toasts below call getString, which needs the fragment to be attached.
        if (!fragment.isAdded()) {
            return;
        }
        // ApiErrorException gets the not_network string; every other exception gets link_fall.
        if (exception instanceof ApiErrorException) {
            CommonUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.not_network));
        } else {
            CommonUtils.showShortToast(fragment.getActivity(), fragment.getString(R.string.link_fall));
        }
    }
}
