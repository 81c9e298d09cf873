/*
 * Lists the lawyers who have quoted on one order, loaded from the server in pages and refreshed
 * from both ends of a pull-to-refresh list. onCreate reads the order extras and closes at once
 * when the order id is empty; otherwise it builds the views and asks for the first page. Each page
 * goes from getData to httpListener. The listener keeps or clears dataList according to
 * isRefreshDown, then parseLawyerList appends the new rows to that same list the adapter shows. A
 * tap opens module 2, and a 100 result from it is passed straight back up.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.LawyerListAdapter;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务模块1：委托服务提交后，列出为这个订单报价的律师（"OrderId"、"order_no"）。
 * 点一位律师进入服务模块2；在那里选定并付款后，本界面以 100 结束，启动它的界面据此刷新订单。
 */
public class ServeTemplet1Activity extends BaseActivity {

	/** 启动服务模块2的请求码 */
	static final int REQUEST_TEMPLET2 = 27;
	/**
	 * Tags the list request so the shared callback handles only replies to it.
	 */
	private static final int GET_LAWYER_LIST = 251;

	private String title;
	private String orderId;
	private String orderNo;

	PullToRefreshListView pull_lv;
	private ListView list;
	LoadTipView loadView;
	LawyerListAdapter adapter;
	/**
	 * Shared with the adapter by reference, so a change here shows only after
	 * notifyDataSetChanged.
	 */
	ArrayList dataList = new ArrayList();
	/**
	 * True for the first load and for pull-down, where a reply replaces the list; false for
	 * pull-up, where a reply is appended.
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset of the first row requested: 0 for the first load and pull-down, the current row count
	 * for pull-up.
	 */
	int rp_start = 0;
	private int rp_limit = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serve_templet1);
		title = getIntent().getStringExtra("title");
		orderId = getIntent().getStringExtra("OrderId");
		orderNo = getIntent().getStringExtra("order_no");
		// Without an order id no list can be requested, so the screen closes before any view is
		// set up.
		if (StringUtils.isEmpty(orderId)) {
			CommonUtils.showShortToast(this, getString(R.string.order_info_error));
			finish();
			return;
		}
		initView();
		loadView.showLoading();
		getData();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		CommonUtils.setTextOrDefault((TextView) findViewById(R.id.tv_title), title, "");
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		// BOTH lets a pull-down reload from the start and a pull-up load the next page, both
		// through orderOnRefresh.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		list = pull_lv.getRefreshableView();
		adapter = new LawyerListAdapter(this, dataList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	final void getData() {
		RequestParams params = ApiClient.createParams("GetServeTemplet1LawyerList");
		// Needs a logged-in user, since the token is read from getUser().
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("order_id", orderId);
		// For example, after a pull-up with 20 rows held, start is 20 and limit 20, so rows 20 to
		// 39 are requested.
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://api.example/service/index.php", GET_LAWYER_LIST, params, httpListener);
	}

	/** 报价律师：id 是报价的 id，uid 是律师，money 是报价 */
	final void parseLawyerList(String result) {
		// Only appends to dataList; whether the old rows are dropped first is decided by the
		// caller.
		try {
			JSONObject data = new JSONObject(result).optJSONObject("data");
			JSONArray array = data == null ? null : data.optJSONArray("list");
			// A reply with no data object or no list adds nothing, which the caller then reads as
			// no new rows or as an empty list.
			if (array == null) {
				return;
			}
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object gives null here, the next call throws, and the
				// catch below keeps the rows already added and drops the rest.
				JSONObject obj = array.optJSONObject(i);
				LawyerInfo info = new LawyerInfo();
				info.setId(obj.optString("id"));
				info.setOrderId(obj.optString("order_id"));
				info.setUid(obj.optString("uid"));
				String scale = obj.optString("scale");
				// A scale of "30" is shown as "30%"; an empty scale stays empty rather than
				// becoming a bare "%".
				info.setScale(StringUtils.isEmpty(scale) ? "" : scale + "%");
				info.setPatientNum(obj.optString("patient_num"));
				info.setCarefulNum(obj.optString("careful_num"));
				info.setAttitudeNum(obj.optString("attitude_num"));
				info.setName(obj.optString("name"));
				info.setPractBodies(obj.optString("pract_bodies"));
				info.setUseNumber(obj.optString("use_number"));
				info.setLawyerLevel(obj.optString("lawyer_level"));
				info.setAvatar(obj.optString("avatar"));
				info.setLawyerPrice(obj.optString("money"));
				dataList.add(info);
			}
		} catch (Exception e) {
			CommonUtils.logDebug("ServeTemplet1Activity", "e:" + e.getMessage());
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// id 是去掉列表头之后的位置
			if (id < 0 || id >= dataList.size()) {
				return;
			}
			// The chosen LawyerInfo goes with the title and both order ids so module 2 can pay for
			// this order; its result comes back under REQUEST_TEMPLET2.
			ActivityLauncher.startServeTemplet2(ServeTemplet1Activity.this, title, (LawyerInfo) dataList.get((int) id),
					orderId, orderNo, REQUEST_TEMPLET2);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 服务模块2选定律师并付款后返回 100
		if (requestCode == REQUEST_TEMPLET2 && resultCode == 100) {
			// Passes the 100 on so the screen that opened this one can refresh the order, then
			// closes this list.
			setResult(100);
			finishActivity();
		}
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode != GET_LAWYER_LIST) {
				return;
			}
			// Stops the refresh spinner first, on failure as well as success, so the list can be
			// pulled again.
			pull_lv.onRefreshComplete();
			SelectItem item = JsonParser.parseResult(result);
			if (!item.isChecked()) {
				// Only the first load or a pull-down empties the list on a failed reply; a failed
				// pull-up keeps the rows already shown.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
				}
				loadView.showMessage(StringUtils.isEmpty(item.getText()) ? getString(R.string.get_data_fail) : item.getText());
				return;
			}
			if (isRefreshDown) {
				dataList.clear();
			}
			// Counting before parsing shows whether a pull-up added anything: 40 rows before and
			// 40 after means the server had no more.
			int before = dataList.size();
			parseLawyerList(result);
			if (!isRefreshDown && before == dataList.size()) {
				CommonUtils.showShortToast(ServeTemplet1Activity.this, getString(R.string.l_no_more_data));
			}
			adapter.notifyDataSetChanged();
			// An empty list after a successful reply shows the no-lawyer message instead of a
			// blank list.
			if (dataList.size() == 0) {
				loadView.showMessage(getString(R.string.templet_no_lawyer));
			} else {
				loadView.hide();
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			if (requestCode == GET_LAWYER_LIST) {
				pull_lv.onRefreshComplete();
				// As with a failed reply, only a reload loses the current rows and shows the
				// load-failed view; a failed pull-up leaves them.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			// The user-facing message depends on the exception type, whatever the request code.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(ServeTemplet1Activity.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(ServeTemplet1Activity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(ServeTemplet1Activity.this, getString(R.string.link_fall));
			}
		}
	};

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
			// The next page starts right after the last row held.
			rp_start = dataList.size();
			getData();
		}
	};
}
