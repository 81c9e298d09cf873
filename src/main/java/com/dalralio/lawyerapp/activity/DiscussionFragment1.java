/*
 * Shows a paged list of discussion topics in a pull-to-refresh list, loading 10 items at a time
 * from a remote API. onCreateView builds and caches the view once, then initview wires the
 * adapter, the refresh listener and the load tip view before the first getData call. Pulling down
 * sets the offset to 0 and marks the next response as a replacement. Pulling up uses the current
 * item count as the offset and marks it as an append. httpListener reads the isRefreshDown flag,
 * set before each request, to decide whether to clear dataList before adding the parsed topics.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ThemeAdapter;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DiscussionFragment1 extends Fragment {

	private View thisView = null;
	LoadTipView loadView;
	ArrayList dataList;
	ThemeAdapter adapter;
	/**
	 * True means the next response replaces the list, false means it is appended; the refresh
	 * listener sets it before each getData call.
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset sent as "start"; for example, with 20 items loaded, a pull-up requests start=20,
	 * limit=10.
	 */
	int rp_start = 0;
	private int rp_limit = 10;
	PullToRefreshListView pull_lv;
	private ListView list;
	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {

		}

		@Override
		public void onComplete(String content, int requestCode) {
			// Only responses tagged 98, the code getData sends, touch the list.
			if (requestCode == 98) {
				// Clearing before addAll keeps a pull-down from duplicating rows that are already
				// shown.
				if (isRefreshDown) {
					dataList.clear();
				}
				List list = JsonParser.parseTopics(content);
				if (null != list && list.size() > 0) {
					dataList.addAll(list);
				} else if (!isRefreshDown) {
					CommonUtils.showShortToast(getActivity(),
							getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				// The empty-state message or hidden tip view depends on the final list size, not
				// on this page alone.
				if (dataList.size() == 0) {
					loadView.showMessage(getString(R.string.no_detail));
				} else {
					loadView.hide();
				}
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			if (requestCode == 98) {
				pull_lv.onRefreshComplete();
				// A failed pull-up keeps the items already loaded; only a failed pull-down clears
				// them and shows the failure state.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			// These checks run for every request code; an ApiUnknownException shows a dialog and
			// then also the link-failure toast.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(getActivity(), e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(),
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(),
						getString(R.string.link_fall));
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused, so returning to this fragment neither rebuilds the
		// list nor refetches it.
		if (null == thisView) {
			thisView = inflater.inflate(R.layout.discussion_fragment2, null);
			initview(thisView);
			loadView.showLoading();
			getData();
		}
		return thisView;
	}

	/**
	 * Uses whatever rp_start and isRefreshDown hold, so callers must set both first.
	 */
	final void getData() {
		RequestParams params = ApiClient.createParams("getThemeList");
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://service.example/api/index.php", 98,
				params, httpListener);
	}

	private void initview(View view) {
		dataList = new ArrayList();
		adapter = new ThemeAdapter(getActivity(), dataList);
		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		list.setDividerHeight(10);
		// BOTH enables pull-down (reload) and pull-up (next page).
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);

		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		// Lets the user pull to refresh even while the empty state is shown over pull_lv.
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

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
			// The offset equals the loaded count, so each pull-up continues where the last page
			// ended.
			rp_start = dataList.size();
			getData();
		}

	};

}
