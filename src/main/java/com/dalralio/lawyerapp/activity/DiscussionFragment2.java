/*
 * Lists discussion posts of type "1" in a pull-to-refresh list, 10 per request, with buttons to
 * publish a topic or search posts. onCreateView inflates and initialises the view once, then sends
 * the first request. The refresh listener sets the offset and the replace/append flag before
 * getData, and httpListener applies the response according to that flag. After the publish screen
 * returns with result code 100, onActivityResult starts a pull-down reload so the new post
 * appears.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.DiscussionAdapter;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DiscussionFragment2 extends Fragment {

	private View thisView = null;
	LoadTipView loadView;
	private LinearLayout view_fabu, view_search;
	/**
	 * Created at construction, so the adapter and the offset calculation always have a list, even
	 * before any response arrives.
	 */
	List dataList = new ArrayList();
	DiscussionAdapter adapter;
	boolean isRefreshDown = true;
	int rp_start = 0;
	private int rp_limit = 10;
	PullToRefreshListView pull_lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only once keeps the loaded posts and the scroll state across repeated
		// onCreateView calls.
		if (null == thisView) {
			thisView = inflater.inflate(R.layout.discussion_fragment1, null);
			initview(thisView);
			loadView.showLoading();
			getData();
		}
		return thisView;
	}

	final void getData() {
		RequestParams params = ApiClient.createParams("Discussion");
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		// Every request asks for type "1" only; changing it changes which posts this tab lists.
		params.put("typeid", "1");
		ApiClient.sendRequest("https://service.example/api/index.php", 98,
				params, httpListener);
	}

	private void initview(View view) {
		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		pull_lv.setMode(Mode.BOTH);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		adapter = new DiscussionAdapter(getActivity(), dataList);
		// The adapter is set on the pull-to-refresh wrapper itself, not on its inner ListView.
		pull_lv.setAdapter(adapter);

		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
		view_fabu = (LinearLayout) view.findViewById(R.id.view_fabu);
		view_search = (LinearLayout) view.findViewById(R.id.view_search);
		view_fabu.setOnClickListener(viewClick);
		view_search.setOnClickListener(viewClick);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发布话题返回后刷新列表
		if (requestCode == 50
				&& resultCode == 100) {
			// pull_lv is null if the view was never created, so the reload is skipped then.
			if (null != pull_lv) {
				// setRefreshing shows the indicator, and calling onPullDownToRefresh directly
				// resets the offset to 0 and reloads from the start.
				pull_lv.setRefreshing();
				orderOnRefresh.onPullDownToRefresh(pull_lv);
			}
		}
	}

	private OnClickListener viewClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_fabu:// 发布话题
				// Started with request code 50 so onActivityResult can recognise the return from
				// this screen.
				ActivityLauncher.startPostTopic(getActivity(),
						50);
				break;
			case R.id.view_search:
				ActivityLauncher.startSearchPost(getActivity());
				break;

			default:
				break;
			}

		}
	};

	private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// For example, with 30 posts loaded, a pull-up requests start=30, limit=10.
			rp_start = dataList.size();
			getData();
		}
	};
	private ApiCallback httpListener = new ApiCallback() {
		public void onCancel() {
		}

		@Override
		public void onComplete(String content, int requestCode) {
			if (requestCode == 98) {
				// Parsing happens before the clear, but the list is only changed after this point,
				// so a null or empty parse still clears it on pull-down.
				List datalis = JsonParser.parseDiscussions(content, "DiscussionFragment1");
				if (isRefreshDown) {
					dataList.clear();
				}
				if (null != datalis && datalis.size() > 0) {
					dataList.addAll(datalis);
				} else if (!isRefreshDown) {
					// An empty page on a pull-up means no more posts exist; an empty pull-down
					// instead falls through to the "no posts" message below.
					CommonUtils.showShortToast(getActivity(), "没有更多数据了");
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				if (dataList.size() == 0) {
					loadView.showMessage("暂无帖子");
				} else {
					loadView.hide();
				}
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			if (requestCode == 98) {

				// A failed pull-down empties the list and shows the failure view; a failed pull-up
				// keeps what is loaded.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
				// Stops the pull indicator whichever direction failed.
				pull_lv.onRefreshComplete();
			}
			// The toast is shown for any request code, not just 98.
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(),
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(),
						getString(R.string.link_fall));
			}
		}

	};

}
