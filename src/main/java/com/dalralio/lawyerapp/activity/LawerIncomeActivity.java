/*
 * Shows a lawyer's income totals for all time, today, this week or a chosen month, and lets them
 * ask to withdraw the unsettled amount. onCreate builds the views and fetches the all-time range.
 * Each tab click sets currentIndex, typeStr and monthStr, then either re-parses a response cached
 * in dataMap or calls getData. getData sends request 38 and passes the reply to httpListener,
 * which caches it under the tab it was requested for and hands it to dataAnalysis to fill the text
 * views. The withdraw button sends request 114 when a bank card is bound and otherwise opens the
 * bank-card screen.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.ItemClickCallback;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.ListSelectDialog;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LawerIncomeActivity extends BaseActivity implements OnClickListener {

	private static final String FLAG = "LawerIncomeActivity";
	private ImageView back;
	TextView all, day, week, month;
	private LinearLayout ll_all, ll_day, ll_week, ll_month;
	View line1, line2, line3,line4;
	private TextView order_income, jiangli_income, butie_income, dashang_income, fawen_income;
	private TextView atm;
	private LinearLayout parent;
	LoadTipView loadView;
	private TextView sum, finish, nofinish;
	Dialog myDialog;
	String successTitle = "您的申请已提交，请内心等候";
	/**
	 * Raw JSON replies to request 38, keyed "all", "day" or "week". Entries are only added, so
	 * after the first fetch of a tab its figures are re-parsed from here for the life of this
	 * activity.
	 */
	Map dataMap = new HashMap();
	/**
	 * Selected tab: 1 all, 2 day, 3 week, 4 a chosen month. Together with typeStr it maps as ""
	 * for all, "1" for day, "2" for week and "3" for month.
	 */
	int currentIndex = 1;

	/**
	 * The tab index that the income response being handled was requested for.
	 */
	int requestIndex = 1;

	/**
	 * 时间类型
	 */
	String typeStr = "";

	/**
	 * 月份
	 */
	String monthStr = "";

	/**
	 * Latest values parsed by dataAnalysis. They are kept between calls, so getATM sends whatever
	 * not_settled the most recently parsed reply held.
	 */
	private String total = "";
	private String settled = "";
	private String not_settled = "";
	private String order_income1 = "";
	private String reward_income1 = "";
	private String award_income1 = "";
	private String inquiry_income = "";

	/**
	 * 申请提现
	 */
	private void getATM() {
		// Request code 114 routes the reply in httpListener to the withdrawal branch, not the
		// income branch.
		RequestParams params = ApiClient.createParams("GetATM");
		params.put("type", 2);
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("money", not_settled);// 未结算金额
		ApiClient.sendRequest("https://api.example/index.php", 114, params, httpListener);
	}

	/**
	 * 获取收入记录
	 */
	final void getData() {
		loadView.showLoading();
		RequestParams params = ApiClient.createParams("GetMyIncome");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", typeStr);
		params.put("month", monthStr);
		// The tab is captured now because the user may switch tabs before the reply arrives; the
		// callback copies this value into requestIndex so the reply is cached under the tab that
		// asked for it.
		final int index = currentIndex;
		ApiClient.sendRequest("https://api.example/index.php", 38, params, new ApiCallback() {
			@Override
			public void onComplete(String result, int handId) {
				requestIndex = index;
				httpListener.onComplete(result, handId);
			}

			@Override
			public void onError(Exception error, int handId) {
				httpListener.onError(error, handId);
			}

			@Override
			public void onCancel() {
				httpListener.onCancel();
			}
		});
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		back.setOnClickListener(this);
		ll_all.setOnClickListener(this);
		ll_day.setOnClickListener(this);
		ll_week.setOnClickListener(this);
		ll_month.setOnClickListener(this);
		atm.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);

		sum = (TextView) findViewById(R.id.sum);
		finish = (TextView) findViewById(R.id.finish);
		nofinish = (TextView) findViewById(R.id.nofinish);

		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_day = (LinearLayout) findViewById(R.id.ll_day);
		ll_week = (LinearLayout) findViewById(R.id.ll_week);
		ll_month = (LinearLayout) findViewById(R.id.ll_month);
		all = (TextView) findViewById(R.id.all);
		day = (TextView) findViewById(R.id.day);
		week = (TextView) findViewById(R.id.week);
		month = (TextView) findViewById(R.id.month);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);

		order_income = (TextView) findViewById(R.id.order_income);
		jiangli_income = (TextView) findViewById(R.id.jiangli_income);
		butie_income = (TextView) findViewById(R.id.butie_income);
		dashang_income = (TextView) findViewById(R.id.dashang_income);
		fawen_income = (TextView) findViewById(R.id.fawen_income);
		atm = (TextView) findViewById(R.id.atm);
		parent = (LinearLayout) findViewById(R.id.parent);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);
	}

	/**
	 * Any open tip dialog is dismissed first, so only one is on screen. Closing a dialog whose
	 * text equals successTitle also closes the screen; any other text only closes the dialog.
	 */
	final void showCertificationDailog(final String s) {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		myDialog = DialogUtils.createTipDialog(LayoutInflater.from(this).inflate(R.layout.dialog_tv, null), this, s, new OnClickListener() {

			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				if (s.equals(successTitle)) {
					finishActivity();
				}
			}
		});
		myDialog.show();
	}

	private void showServerTimeDialog() {
		// The month list is built once and the same dialog is reused on later clicks.
		if (selectServerTimeDialog == null) {
			List list = new ArrayList();
			String[] arr = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
			for (int i = 0; i < arr.length; i++) {
				Map map = new HashMap();
				map.put("title", arr[i]);
				list.add(map);
			}
			selectServerTimeDialog = new ListSelectDialog(this, servierTimeItemClick, list);
		}
		selectServerTimeDialog.showDialog();
	}

	ListSelectDialog selectServerTimeDialog;

	private ItemClickCallback servierTimeItemClick = new ItemClickCallback() {
		@Override
		public void itemClick(int index, Map data) {
			// 关闭服务时间选择窗口
			selectServerTimeDialog.dismissDialog();
			if (data != null) {

				currentIndex = 4;

				drawLeft(R.drawable.myincome_icon_monthcolour);
				all.setTextColor(getResources().getColor(R.color.black));
				day.setTextColor(getResources().getColor(R.color.black));
				week.setTextColor(getResources().getColor(R.color.black));
				month.setTextColor(getResources().getColor(R.color.app_maincolor));

				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				line4.setVisibility(View.VISIBLE);

				month.setText((String) data.get("title"));

				String title = (String) data.get("title");
				// For example "3月" splits into ["3"], so the request goes out with type "3" and
				// month "3".
				String[] str = title.split("月");

				typeStr = "3";
				monthStr = str[0];

				getData();

			}
		}
	};

	/**
	 * 设置收入记录
	 */
	public void dataAnalysis(String result, int requestHand) {
		// Only request 38 is handled. Both a live reply and a cached reply from dataMap come
		// through here.
		if (requestHand == 38) {
			try {
				final JSONObject json = new JSONObject(result);
				String result1 = json.optString("result");

				// Any result other than "success" shows the error tip and returns, leaving the
				// labels and the stored values as they were.
				if (!result1.equals("success")) {
					loadView.showTip("获取信息有误");
					return;
				}
				JSONObject data = json.optJSONObject("data");

				total = data.optString("total_money");
				settled = data.optString("settled_money");
				not_settled = data.optString("not_settled");
				order_income1 = data.optString("order_income");
				reward_income1 = data.optString("reward_income");
				award_income1 = data.optString("award_income");
				inquiry_income = data.optString("inquiry_income");

			} catch (Exception e) {
				loadView.showTip("获取信息有误");
				return;
			}
			CommonUtils.setTextOrDefault(sum, total + "元", "---");
			CommonUtils.setTextOrDefault(finish, settled + "元", "---");
			CommonUtils.setTextOrDefault(nofinish, not_settled + "元", "---");

			CommonUtils.setTextOrDefault(order_income, order_income1 + "元", "---");
			CommonUtils.setTextOrDefault(jiangli_income, reward_income1 + "元", "---");
			CommonUtils.setTextOrDefault(dashang_income, award_income1 + "元", "---");
			CommonUtils.setTextOrDefault(fawen_income, inquiry_income + "元", "---");

			loadView.hide();
			// The total of the range just shown is copied to the current user object.
			MyApplication.getInstance().getUser().setTotalMoney(total);

		}

	}

	// drawableLeft
	public void drawLeft(int resId) {
		Drawable d = getResources().getDrawable(resId);
		// setCompoundDrawables draws a drawable only at its own bounds, so the bounds are set to
		// the drawable's minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		month.setCompoundDrawables(d, null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;

		case R.id.ll_all:
			currentIndex = 1;

			// A cached reply is shown at once with no loading state; otherwise the type and month
			// parameters are reset for the all-time range before fetching.
			String s = (String) dataMap.get("all");
			if (StringUtils.isEmpty(s)) {
				typeStr = "";
				monthStr = "";
				getData();
			} else {
				CommonUtils.logDebug(FLAG, s);
				dataAnalysis(s, 38);
			}

			// Restores the plain month icon, which the month picker replaces with the highlighted
			// one.
			drawLeft(R.drawable.myincome_icon_month);
			all.setTextColor(getResources().getColor(R.color.app_maincolor));
			day.setTextColor(getResources().getColor(R.color.black));
			week.setTextColor(getResources().getColor(R.color.black));
			month.setTextColor(getResources().getColor(R.color.black));

			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			break;
		case R.id.ll_day:
			currentIndex = 2;

			// Same pattern as the all tab, with type "1".
			s = (String) dataMap.get("day");
			if (StringUtils.isEmpty(s)) {
				typeStr = "1";
				monthStr = "";
				getData();

			} else {
				dataAnalysis(s, 38);
			}
			drawLeft(R.drawable.myincome_icon_month);
			all.setTextColor(getResources().getColor(R.color.black));
			day.setTextColor(getResources().getColor(R.color.app_maincolor));
			week.setTextColor(getResources().getColor(R.color.black));
			month.setTextColor(getResources().getColor(R.color.black));

			line1.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			break;
		case R.id.ll_week:
			currentIndex = 3;
			// Same pattern with type "2".
			s = (String) dataMap.get("week");
			if (StringUtils.isEmpty(s)) {
				typeStr = "2";
				monthStr = "";
				getData();
			} else {
				dataAnalysis(s, 38);
			}
			drawLeft(R.drawable.myincome_icon_month);
			all.setTextColor(getResources().getColor(R.color.black));
			day.setTextColor(getResources().getColor(R.color.black));
			week.setTextColor(getResources().getColor(R.color.app_maincolor));
			month.setTextColor(getResources().getColor(R.color.black));

			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.GONE);
			break;
		case R.id.ll_month:// 按月
			// The month tab does not change state here; selection, highlighting and fetching
			// happen in servierTimeItemClick once a month is picked.
			showServerTimeDialog();
			break;
		case R.id.atm:
			// Only a bind state of "1" goes on to request withdrawal; any other value opens the
			// screen for adding a bank card.
			if (MyApplication.getInstance().getUser().getBindBankState().equals("1")) {
				getATM();
			} else {
				ActivityLauncher.startBankCardAdd(LawerIncomeActivity.this);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawer_income);
		initView();
		initListener();

		// Starts in the same state the all tab sets, so the first reply is cached under "all".
		currentIndex = 1;
		typeStr = "";
		monthStr = "";
		getData();
	}

	/**
	 * action call back
	 */
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int handId) {
			if (handId == 114) {
				// A checked result shows the success dialog, which closes the screen when
				// dismissed. A failure shows the server's message in the same dialog, or a toast
				// when the message is empty.
				SelectItem item = JsonParser.parseResult(result);
				if (item.isChecked()) {
					showCertificationDailog(successTitle);
				} else {
					String message = item.getText();
					if (StringUtils.isEmpty(message)) {
						CommonUtils.showShortToast(LawerIncomeActivity.this, "提现失败");
					} else {
						showCertificationDailog(message);
					}
				}
			}
			// The response is cached under the tab that was selected when it was requested, so each tab
			// handler sets currentIndex before calling getData. Index 4 (a chosen month) is never
			// cached, so picking a month always goes to the network.
			if (handId == 38) {
				// requestIndex 4, a chosen month, falls to default and is not stored.
				switch (requestIndex) {
				case 1:
					dataMap.put("all", result);
					break;
				case 2:
					dataMap.put("day", result);
					break;
				case 3:
					dataMap.put("week", result);
					break;
				default:
					break;
				}

				dataAnalysis(result, handId);
			}

		}

		@Override
		public void onError(Exception error, int handId) {

			// For the income request the loading view switches to the error tip. The checks below
			// run for every request code.
			if (handId == 38) {
				loadView.showTip("获取信息有误");
			}

			// The two checks are independent, so an unknown-error dialog is still followed by one
			// of the two toasts below.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showTipDialog(LawerIncomeActivity.this, error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawerIncomeActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawerIncomeActivity.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {

		}

	};

}
