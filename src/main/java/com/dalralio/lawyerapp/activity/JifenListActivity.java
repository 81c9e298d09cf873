/*
 * Shows the signed-in user's points records as a paged list, requested with the user's token and
 * request code 130. Pull-down reloads from offset 0 and replaces the rows, and pull-up requests
 * from the current row count and appends. isRefreshDown, set by each gesture before getData, tells
 * the shared callback whether to clear dataList, the list the adapter displays. initView must run
 * before getData, because the callback uses adapter, pull_lv and loadView.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.PointsRecordAdapter;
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

/**
 * 积分记录
 * 
 */
public class JifenListActivity extends BaseActivity {
	private ImageView iv_back;
	PullToRefreshListView pull_lv;
	PointsRecordAdapter adapter;
	List dataList;

	LoadTipView loadView;
	/**
	 * Starts true, so the initial load from onCreate replaces the list rather than appending.
	 */
	boolean isRefreshDown = true;

	/**
	 * Sent as "start", with rp_limit 20 as "limit". After one full page, pull-up sends start=20.
	 */
	int rp_start = 0;
	private int rp_limit = 20;

	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.iv_back:
				finishActivity();
				break;
			default:
				break;
			}
		}
	};

	/***************** 下拉刷新，上拉加载 **************************/
	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			// The next offset is the number of rows already loaded.
			rp_start = dataList.size();
			getData();
		}

	};

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestCode) {
			// Only replies tagged 130, the code getData uses, update the list.
			if (requestCode == 130) {
				List list = JsonParser.parseAmountRecords(result);

				// Clearing only on pull-down lets pull-up results extend the existing rows.
				if (isRefreshDown) {
					dataList.clear();
				}
				if (list != null && list.size() > 0) {
					dataList.addAll(list);
				} else {
					// An empty or null page toasts "no more data" only on pull-up.
					if (!isRefreshDown) {
						CommonUtils.showShortToast(JifenListActivity.this, getString(R.string.no_more_data));
					}
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				// The overlay follows the final row count: no rows shows the no-data message,
				// otherwise it is hidden.
				if (dataList.size() == 0) {
					loadView.showMessage(getString(R.string.no_data));
				} else {
					loadView.hide();
				}
			}
		}

		@Override
		public void onError(Exception error, int requestCode) {
			if (requestCode == 130) {
				// A failed refresh empties the list and shows load-failed. A failed pull-up keeps
				// the loaded rows and only ends the spinner.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
					pull_lv.onRefreshComplete();
				} else {
					pull_lv.onRefreshComplete();
				}
			}

			// The message depends only on the exception type: a dialog with the message for
			// ApiUnknownException, a not_network toast for ApiErrorException, link_fall otherwise.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showTipDialog(JifenListActivity.this, error.getMessage());
			} else if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(JifenListActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(JifenListActivity.this, getString(R.string.link_fall));
			}
		}

		public void onCancel() {

		}
	};

	final void getData() {
		RequestParams params = ApiClient.createParams("userjifenlist");
		// The current user's token is read on every request.
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("start", rp_start);
		params.put("limit", rp_limit);

		ApiClient.sendRequest("https://app.example/api/chinalawyer/index.php", 130, params, httpListener);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(viewClick);

		// 下拉刷新
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH enables the pull-down and pull-up gestures that drive the two listener methods.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter keeps this same list, which the callback changes in place, so it must not be
		// reassigned.
		dataList = new ArrayList();
		adapter = new PointsRecordAdapter(this, dataList);
		pull_lv.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_list);
		initView();
		// Shows the loading overlay before the first request with offset 0.
		loadView.showLoading();
		getData();
	}
}
