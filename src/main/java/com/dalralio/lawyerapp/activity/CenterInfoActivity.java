/*
 * Shows a paginated, pull-to-refresh list of messages fetched from a remote API, and marks a
 * message as read when the user opens it. onCreate builds the views, shows the loading state and
 * requests the first page. Pull-down resets the offset to 0 and replaces the list, while pull-up
 * uses the current row count as the offset and appends. The list request (code 14) and the
 * mark-read request (code 123) share one callback that branches on the request code. isRefreshDown
 * and rp_start are set by the refresh listener before each request and read by the callback;
 * nowOptionIndex is set on a click and read when the mark-read reply arrives.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.InfoListAdapter;
import com.dalralio.lawyerapp.model.InfoItem;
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

public class CenterInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Backing list for the adapter, shared by the callback, the refresh listener and the click
	 * handler, so any change must be followed by notifyDataSetChanged.
	 */
	ArrayList dataList;

	public final static String FROM_USER_TYPE = "1";
	public final static String FROM_LAWYER_TYPE = "2";

	InfoListAdapter adapter;
	private ListView list;
	PullToRefreshListView pull_lv;
	LoadTipView loadView;
	/**
	 * True means the next list reply replaces the rows (initial load or pull-down); false means it
	 * is appended (pull-up).
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset sent as "start"; for example, with 20 rows loaded a pull-up sends start=20 and
	 * limit=20.
	 */
	int rp_start = 0;
	private int rp_limit = 20;
	/**
	 * Overwritten in initView by the intent's "type" extra, then sent as "type" for the list and
	 * "utype" for mark-read.
	 */
	private String type = "0";

	private void initView() {
		type = getIntent().getStringExtra("type");
		CommonUtils.logDebug("CenterInfoActivity", "type:" + type);

		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);

		dataList = new ArrayList();
		adapter = new InfoListAdapter(this, dataList);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		list.setDividerHeight(10);
		// BOTH enables the pull-down and pull-up gestures, which orderOnRefresh handles.
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	// request codes: 14 = message list, 123 = mark message as read
	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {

		}

		@Override
		public void onComplete(String result, int code) {
			if (code == 14) {
				// Clearing before adding keeps a refresh from duplicating rows already shown.
				if (isRefreshDown) {
					dataList.clear();
				}
				List<InfoItem> infoList = JsonParser.parseMessages(result);
				if (infoList != null && infoList.size() > 0) {
					dataList.addAll(infoList);
				} else {
					// An empty page on pull-up means there is no more data; on pull-down the empty
					// list instead gets the no_detail message below.
					if (!isRefreshDown) {
						CommonUtils.showShortToast(CenterInfoActivity.this, getString(R.string.l_no_more_data));
					}
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				if (dataList.size() == 0) {
					loadView.showMessage(getString(R.string.no_detail));
				} else {
					loadView.hide();
				}
			}
			if (code == 123) {
				// The row is only flipped to read locally when the server confirms and a clicked
				// row was recorded; the shared unread counter is decremented but never below zero.
				if (JsonParser.parseResult(result).isChecked() && nowOptionIndex != -1) {
					((InfoItem) dataList.get(nowOptionIndex)).setLookState("1");
					adapter.notifyDataSetChanged();
					if (IndexFirst.messageUnLookNum > 0) {
						IndexFirst.messageUnLookNum--;
					}
				}
			}
		}

		@Override
		public void onError(Exception e, int code) {
			// On a failed pull-up the existing rows are kept; only a pull-down failure clears them
			// and shows the failed state.
			if (code == 14) {
				pull_lv.onRefreshComplete();
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			// These checks are independent, so an ApiUnknownException shows the dialog and also
			// reaches the else-branch toast.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessage(CenterInfoActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(CenterInfoActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(CenterInfoActivity.this, getString(R.string.link_fall));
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
			// The next page starts after the rows already held; with 40 rows, start=40.
			rp_start = dataList.size();
			getData();
		}

	};

	/**
	 * Builds the GetCenterInfoList request from type, token, rp_start and rp_limit; the reply
	 * returns to httpListener under code 14.
	 */
	final void getData() {
		RequestParams params = ApiClient.createParams("GetCenterInfoList");
		params.put("type", type);
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://api.example/service/index.php", 14, params, httpListener);
	}

	/** 设置消息为已读 */
	int nowOptionIndex = -1;

	/**
	 * The reply comes back under code 123, where nowOptionIndex selects the row to update.
	 */
	private void setLooked(String id) {
		RequestParams params = ApiClient.createParams("Looked");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", type);
		params.put("id", id);
		params.put("type", "2");
		ApiClient.sendRequest("https://api.example/service/index.php", 123, params, httpListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_info);
		initView();
		// The loading state stays until the first reply calls hide, showMessage or showLoadFailed.
		loadView.showLoading();
		getData();
	}

	private ImageView back;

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter row id is used as the index into dataList.
		InfoItem info = (InfoItem) dataList.get((int) id);
		ActivityLauncher.startMyWeb(this, info.getUrl(), "消息", true);
		CommonUtils.logDebug("CenterInfoActivity", "item:" + info.getLookState());
		CommonUtils.logDebug("CenterInfoActivity", "info.getId():" + info.getId());
		// The page opens for every item, but only unread items ("0") send the mark-read request.
		if (info.getLookState().equals("0")) {
			nowOptionIndex = (int) id;
			setLooked(info.getId());
		}
	}
}
