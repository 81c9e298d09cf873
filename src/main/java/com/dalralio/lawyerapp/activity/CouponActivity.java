/*
 * Lists the user's coupons in a pull-to-refresh list and lets the user redeem a code typed into a
 * text field. Both actions send requests through ApiClient to one shared callback, which tells the
 * responses apart by request id: 17 for the list and 23 for redemption. A pull-down or a
 * successful redemption reloads the list from offset 0. A pull-up appends the next page. When
 * launched with the itemCanClick extra, tapping a coupon returns its id and price to the caller.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.CouponAdapter;
import com.dalralio.lawyerapp.model.Coupon;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView back;
	private TextView tv_duihuan;
	private ListView list;
	EditText et_code;
	
	ArrayList dataList;
	CouponAdapter adapter;
	PullToRefreshListView pull_lv;
	LoadTipView loadView;
	/**
	 * Decides whether the next list response replaces the rows (true, for the first load and
	 * pull-down) or is appended to them (false, for pull-up).
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset of the next page. A pull-up sets it to the number of rows already loaded: with 20
	 * rows, start=20 and limit=20 asks for rows 20 to 39.
	 */
	int rp_start = 0;
	private int rp_limit = 20;
	// 获取输入的兑换码
	String code = null;
	/**
	 * Read from the launching intent. Only when it is true does tapping a row return a coupon to
	 * the caller.
	 */
	private boolean itemCanClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		// initView must run before getData, because the response handler uses adapter, pull_lv and
		// loadView.
		itemCanClick = getIntent().getBooleanExtra("itemCanClick", false);
		initView();
		initListener();
		loadView.showLoading();
		getData();
	}

	private void initListener() {
		back.setOnClickListener(this);
		tv_duihuan.setOnClickListener(this);
	}

	/******************************************** 绑定视图 ******************************************/
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_duihuan = (TextView) findViewById(R.id.tv_duihuan);

		dataList = new ArrayList();
		adapter = new CouponAdapter(CouponActivity.this, dataList);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		list.setDividerHeight(10);
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// The empty or failed state can be left by pulling the list rather than by a retry tap.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	/** 数据监听 */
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
			rp_start = dataList.size();
			getData();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_duihuan:
			code = et_code.getText().toString().trim();
			cashCoupon();
			break;
		}
	}

	/**
	 * 优惠券兑换接口
	 */
	private void cashCoupon() {
		// A blank code shows a toast and sends no request.
		if (StringUtils.isEmpty(code)) {
			CommonUtils.showShortToast(getApplicationContext(), "请输入兑换码");
			return;
		}
		CommonUtils.showLoadingDialog(this, "请稍后...");
		RequestParams params = ApiClient.createParams("GetCashCoupon");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("coupon_code", code);
		// Id 23 sends the response to the redemption branch of the shared callback.
		ApiClient.sendRequest("https://service.example/api/index.php", 23, params, httpListener);
	}
	
	/**  获取优惠券列表接口 */
	final void getData() {
		RequestParams params = ApiClient.createParams("GetCouponInfoList");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("start", rp_start);
		params.put("limit", rp_limit);

		// Id 17 sends the response to the list branch of the shared callback.
		ApiClient.sendRequest("https://service.example/api/index.php", 17, params, httpListener);
	}
	
	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {

		}

		@Override
		public void onComplete(String response, int method) {
			if (method == 17) {
				// The list is cleared only for a full reload, so a pull-up keeps the earlier pages
				// and adds to them.
				if (isRefreshDown) {
					dataList.clear();
				}
				List data = JsonParser.parseCoupons(response);
				if (data != null && data.size() > 0) {
					dataList.addAll(data);
				} else {
					// An empty page after a pull-up means no more data. After a full reload, the
					// empty-list message below covers that case instead.
					if (!isRefreshDown) {
						CommonUtils.showShortToast(CouponActivity.this, getString(R.string.l_no_more_data));
					}
				}

				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				// The load view shows the empty message only when no rows remain after merging.
				if (dataList.size() == 0) {
					loadView.showMessage("暂无优惠卷");
				} else {
					loadView.hide();
				}
			} else if (method == 23) {
				CommonUtils.dismissLoadingDialog();
				try {
					JSONObject object = new JSONObject(response);
					String result = object.getString("code").trim();
					// On "0001" the list is reloaded from offset 0 and the input field is cleared.
					// Redemption changes the coupons on the server, so the list needs reloading.
					if (result.equals("0001")) {
						isRefreshDown = true;
						rp_start = 0;
						getData();
						adapter.notifyDataSetChanged();
						et_code.setText("");
						CommonUtils.showShortToast(CouponActivity.this, "兑换成功！");
					} else if (result.equals("0011")) {
						CommonUtils.showShortToast(CouponActivity.this, "不存在该优惠券");
					} else if (object.getString("result").trim().equals("defeat")) {
						CommonUtils.showShortToast(CouponActivity.this, object.getString("reason"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showShortToast(CouponActivity.this, "兑换失败！");
				}
			}
		}

		@Override
		public void onError(Exception e, int method) {
			if (method == 17) {
				pull_lv.onRefreshComplete();
				// A failed pull-up keeps the rows already shown. Only a failed full reload clears
				// them and shows the failed state.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}else if (method == 23)
			{
				CommonUtils.dismissLoadingDialog();
				CommonUtils.showShortToast(CouponActivity.this, "兑换失败！");
			}
			// After the per-request handling, a further message depends on the exception type. An
			// ApiUnknownException also opens a dialog with its message.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessage(CouponActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(CouponActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(CouponActivity.this, getString(R.string.link_fall));
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
		if (itemCanClick) {
			// The row id from the adapter is cast to int and used as the index into dataList.
			Coupon item = (Coupon) dataList.get((int) id);
			Intent intent = new Intent();
			intent.putExtra("id", item.getId());
			intent.putExtra("price", item.getPrice());
			// Returns result code 100 with the coupon's id and price as extras, then closes.
			setResult(100, intent);
			finishActivity();
		}
	}

}
