/*
 * Opens the discussion content screen for the tapped collected discussion.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.utils.CommonUtils;

class MyDisCollectionItemClickListener implements AdapterView.OnItemClickListener {
    final MyDisCollectionFragment fragment;
    MyDisCollectionItemClickListener(MyDisCollectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonUtils.logDebug("aaa", position+"");
        // the pull-to-refresh header takes the first position
        DiscussionModel disModel = (DiscussionModel) fragment.dataListCollect.get(position - 1);
        ActivityLauncher.startDiscussionContent(fragment.getActivity(),
                disModel, position);
    }
}
