/*
 * Collects the fields of a business-negotiation order on one screen and submits them to the
 * server. Free-text rows open an edit screen with request code 24, and onActivityResult routes the
 * returned text back by its title. Choice rows use list dialogs that are built on first use; they
 * show the chosen title and keep an id for the request. tijiao checks each field in a fixed order,
 * then posts with request code 83. httpListener reads the reply: on success it opens the service
 * template screen and closes this one, and on code "0099" it asks for identity verification.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.DateSelectCallback;
import com.dalralio.lawyerapp.callback.ItemClickCallback;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateTimeDialog;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ListSelectDialog;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 律师端商务谈判
 */
public class LawyerCommNegoActivity extends BaseActivity {
	/**
	 * The left icon of this bar is matched by reference in the click listener, before the switch
	 * on view ids.
	 */
	TopBarView top_view;
	// 律师的价格
	private TextView tv_price;
	private TextView tv_zixun;
	// 公司名
	private LinearLayout ll_gongsiming;
	// 所属行业
	private LinearLayout ll_hangye;
	// 谈判目标
	private LinearLayout ll_aim;
	// 服务内容
	private LinearLayout ll_service;
	// 谈判地址
	private LinearLayout ll_address;
	// 谈判日期
	private LinearLayout ll_date;
	// 服务时间
	private LinearLayout ll_longtime;

	/**
	 * These TextViews are the form's only store of entered values; tijiao reads them back, and any
	 * one that is empty after trimming blocks submission.
	 */
	TextView tv_gongsiming;
	TextView tv_hangye;
	TextView tv_aim;
	TextView tv_service;
	TextView tv_address;
	TextView tv_date;
	TextView tv_longtime;

	/**
	 * These titles are passed to the edit screen and then compared with its returned "title"
	 * extra, so each must stay distinct for the text to reach the right row.
	 */
	String title1 = "公司名称";
	String title2 = "所属行业";
	String title3 = "谈判地点";

	/**
	 * Each dialog is created on its first use and then reused, so its option list is built only
	 * once per activity instance.
	 */
	ListSelectDialog seletcTalkAimDilaog;
	ListSelectDialog seletcTalkContentDilaog;
	ListSelectDialog selectServerTimeDialog;

	/**
	 * Sent as "aims" and "ser_cont"; they stay empty until an item is chosen, then hold the
	 * 1-based position string set by the dialog builders.
	 */
	String selectedTalkAimId = "";
	String selectedTalkContentId = "";
	DateTimeDialog dateTimeDialog;

	private View.OnClickListener click = new View.OnClickListener() {

		public void onClick(View v) {
			// finishActivity does not return here, so the switch below still runs on the icon's
			// id.
			if (v == top_view.getIv_left()) {
				finishActivity();
			}
			switch (v.getId()) {
			case R.id.tv_price:
				tijiao();
				break;
			case R.id.tv_zixun:
				ActivityLauncher.startLayerSubmitOrder(
						LawyerCommNegoActivity.this, "15", "");
				break;

			// Text rows pass their current text so editing starts from it, and request code 24 is
			// the one onActivityResult accepts.
			case R.id.ll_gongsiming:
				String tv1str = tv_gongsiming.getText().toString().trim();
				ActivityLauncher.startEditTxt(LawyerCommNegoActivity.this,
						title1, tv1str, 24);
				break;
			case R.id.ll_hangye:
				String tv2str = tv_hangye.getText().toString().trim();
				ActivityLauncher.startEditTxt(LawyerCommNegoActivity.this,
						title2, tv2str, 24);
				break;
			case R.id.ll_aim:
				showTalkAimDialog();
				break;

			case R.id.ll_service:
				showTalkContentDialog();
				break;

			case R.id.ll_address:
				String tv3str = tv_address.getText().toString().trim();
				ActivityLauncher.startEditTxt(LawyerCommNegoActivity.this,
						title3, tv3str, 24);
				break;

			case R.id.ll_date:
				showSelectTimeDialog();
				break;

			case R.id.ll_longtime:
				showServerTimeDialog();
				break;

			default:
				break;
			}

		}
	};

	private ApiCallback httpListener = new ApiCallback() {

		// Only request code 83 (the order submission) is handled; any other code is ignored.
		public void onComplete(String result, int requestCode) {
			switch (requestCode) {
			case 83:
				CommonUtils.dismissLoadingDialog();
				// rs stays false unless both order_id and order_no are non-empty, so a "success"
				// reply missing either still ends in the failure toast below.
				boolean rs = false;
				String reason = "";
				try {
					JSONObject jbj = new JSONObject(result);
					if (null != jbj) {
						String res = jbj.optString("result");
						if (res.equals("success") || res.equals("SUCCESS")) {
							JSONObject detailObj = jbj
									.optJSONObject("order_detail");
							// 返回的订单id
							String order_id = detailObj == null ? "" : detailObj.optString("order_id");
							// 返回的订单order_no
							JSONObject orderDataObjt = jbj
									.optJSONObject("order_data");
							String order_no = orderDataObjt == null ? "" : orderDataObjt
									.optString("order_no");

							if (!StringUtils.isEmpty(order_id)
									&& !StringUtils.isEmpty(order_no)) {
								rs = true;

								CommonUtils.showShortToast(
										LawyerCommNegoActivity.this, "提交成功");

								ActivityLauncher.startServeTemplet1(
										LawyerCommNegoActivity.this, "商务谈判",
										order_id, order_no);
								finishActivity();
							}

						} else {
							reason = jbj.optString("reason");
							String code = jbj.optString("code");
							// Code "0099" shows the verification dialog; rs is still false, so the
							// reason toast below also appears.
							if (code.equals("0099")) {
								showCertificationDailog();
							}
						}

					}
				} catch (JSONException e) {
					// A reply that is not valid JSON leaves rs false and reason empty, which
					// produces the generic failure toast.
					e.printStackTrace();
				}
				if (!rs) {
					if (StringUtils.isEmpty(reason)) {
						CommonUtils.showShortToast(LawyerCommNegoActivity.this,
								"提交失败");
					} else {
						CommonUtils.showShortToast(LawyerCommNegoActivity.this,
								reason);
					}
				}
				break;

			default:
				break;
			}

		}

		// The loading dialog is always closed first. An ApiErrorException gets the no-network
		// toast, and every other exception gets the link_fall toast. An ApiUnknownException also
		// shows an error dialog with its message.
		public void onError(Exception exception, int requestCode) {
			CommonUtils.dismissLoadingDialog();
			if (exception instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(LawyerCommNegoActivity.this,
						exception.getMessage());
			}
			if (exception instanceof ApiErrorException) {
				// 没有网络
				CommonUtils.showShortToast(LawyerCommNegoActivity.this,
						getString(R.string.not_network));

			} else {
				CommonUtils.showShortToast(LawyerCommNegoActivity.this,
						getString(R.string.link_fall));
			}
		}

		public void onCancel() {
		}
	};
	Dialog myDialog;
	private DateSelectCallback dateTimeCallback = new DateSelectCallback() {
		public void selectedOk(Date date) {
			// The "yyyy/MM/dd" text shown here is read back by tijiao and sent unchanged as
			// talks_time.
			String res = DateUtils.formatDate(date, "yyyy/MM/dd");
			tv_date.setText(res);
			dateTimeDialog.dismissDialog();
		}
	};

	/**
	 * 谈判目标：参数aims，选项为“达成和解、达成共识、签订协议”
	 */
	private ItemClickCallback talkAimItemClick = new ItemClickCallback() {

		public void itemClick(int position, Map map) {
			// The dialog is dismissed even when the map is null, in which case the previous
			// selection is kept.
			seletcTalkAimDilaog.dismiss();
			if (null != map) {
				tv_aim.setText((String) map.get("title"));
				selectedTalkAimId = (String) map.get("value");
			}
		}
	};

	private ItemClickCallback talkContentItemClick = new ItemClickCallback() {

		public void itemClick(int position, Map map) {
			seletcTalkContentDilaog.dismiss();
			if (null != map) {
				tv_service.setText((String) map.get("title"));
				selectedTalkContentId = (String) map.get("value");
			}
		}
	};

	private ItemClickCallback servierTimeItemClick = new ItemClickCallback() {

		public void itemClick(int position, Map map) {
			// Duration items carry no "value", so only the displayed text is kept; tijiao sends it
			// as-is, e.g. "3小时".
			selectServerTimeDialog.dismiss();
			if (null != map) {
				tv_longtime.setText((String) map.get("title"));
			}
		}
	};

	/**
	 * Must run after setContentView, since every lookup here depends on the inflated layout. One
	 * shared listener handles every clickable row.
	 */
	private void initView() {

		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.lawyer_comm_nego));
		// 律师的价格
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_zixun = (TextView) findViewById(R.id.tv_zixun);
		// 公司名
		ll_gongsiming = (LinearLayout) findViewById(R.id.ll_gongsiming);
		// 所属行业
		ll_hangye = (LinearLayout) findViewById(R.id.ll_hangye);
		// 谈判目标
		ll_aim = (LinearLayout) findViewById(R.id.ll_aim);
		// 服务内容
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		// 谈判地址
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		// 服务时间
		ll_longtime = (LinearLayout) findViewById(R.id.ll_longtime);

		tv_gongsiming = (TextView) findViewById(R.id.tv_gongsiming);
		tv_hangye = (TextView) findViewById(R.id.tv_hangye);
		tv_aim = (TextView) findViewById(R.id.tv_aim);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_longtime = (TextView) findViewById(R.id.tv_longtime);

		top_view.getIv_left().setOnClickListener(click);
		tv_price.setOnClickListener(click);
		tv_zixun.setOnClickListener(click);
		ll_gongsiming.setOnClickListener(click);
		ll_hangye.setOnClickListener(click);
		ll_aim.setOnClickListener(click);
		ll_service.setOnClickListener(click);
		ll_address.setOnClickListener(click);
		ll_date.setOnClickListener(click);
		ll_longtime.setOnClickListener(click);

	}

	/**
	 * Any earlier instance is dismissed first, so myDialog always refers to the dialog currently
	 * shown. The first listener closes it and starts identity verification; the second only closes
	 * it.
	 */
	final void showCertificationDailog() {
		if (null != myDialog) {
			myDialog.dismiss();
		}
		View alertDialogLayout = LayoutInflater.from(this).inflate(
				R.layout.dialog_tv, null);

		final TextView tv = (TextView) alertDialogLayout
				.findViewById(R.id.tv_tishi);
		tv.setText("请先进行实名认证");

		myDialog = DialogUtils.showCustomDialog(alertDialogLayout, this, true,
				false, new View.OnClickListener() {

					public void onClick(View v) {
						// myDialog is read when the click happens, so it refers to the dialog
						// assigned just below.
						myDialog.dismiss();
						// 实名认证
						ActivityLauncher.startIdentityRenZheng(
								LawyerCommNegoActivity.this);
					}
				}, new View.OnClickListener() {

					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		myDialog.show();
	}

	/** 时间选择弹框 */
	final void showSelectTimeDialog() {
		// Built once with the current time as its starting value. The time part is hidden, so only
		// a date is picked and formatted by dateTimeCallback.
		if (null == dateTimeDialog) {
			Date setDate = new Date(System.currentTimeMillis());
			dateTimeDialog = new DateTimeDialog(LawyerCommNegoActivity.this,
					setDate, dateTimeCallback);
			dateTimeDialog.setTimeViewVisibility(View.GONE);
		}
		dateTimeDialog.showDialog(1);
	}

	/**
	 * 服务时间弹出框
	 */
	final void showServerTimeDialog() {

		if (null == selectServerTimeDialog) {
			List list = new ArrayList();
			// Twenty-four options from 1 to 24 hours; position and title are all the item callback
			// receives.
			String con[] = { "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时",
					"8小时", "9小时", "10小时", "11小时", "12小时", "13小时", "14小时", "15小时",
					"16小时", "17小时", "18小时", "19小时", "20小时", "21小时", "22小时", "23小时",
					"24小时" };
			for (int i = 0; i < con.length; i++) {
				Map map = new HashMap();
				map.put("title", con[i]);
				list.add(map);
			}
			selectServerTimeDialog = new ListSelectDialog(
					LawyerCommNegoActivity.this, servierTimeItemClick, list);
		}
		selectServerTimeDialog.show();

	}

	/**
	 * 商务谈判目的的弹框
	 */
	final void showTalkAimDialog() {
		if (null == seletcTalkAimDilaog) {
			List list = new ArrayList();
			String con[] = { "达成和解", "达成共识", "签订协议" };
			for (int i = 0; i < con.length; i++) {
				Map map = new HashMap();
				map.put("title", con[i]);
				// The value is the 1-based position as a string: "达成和解" maps to "1" and "签订协议" to
				// "3".
				map.put("value", "" + (i + 1));
				list.add(map);
			}
			seletcTalkAimDilaog = new ListSelectDialog(
					LawyerCommNegoActivity.this, talkAimItemClick, list);
		}
		seletcTalkAimDilaog.show();
	}

	/**
	 * 商务谈判服务内容的弹框
	 */
	final void showTalkContentDialog() {
		if (null == seletcTalkContentDilaog) {
			List list = new ArrayList();
			String con[] = { "现场条约解析", "现场风险分析", "陪同出席" };
			for (int i = 0; i < con.length; i++) {
				Map map = new HashMap();
				map.put("title", con[i]);
				// Same numbering as the aim list: "现场条约解析" maps to "1" and "陪同出席" to "3".
				map.put("value", "" + (i + 1));
				list.add(map);
			}
			seletcTalkContentDilaog = new ListSelectDialog(
					LawyerCommNegoActivity.this, talkContentItemClick, list);
		}
		seletcTalkContentDilaog.show();
	}

	/**
	 * Fields are checked top to bottom. The first empty one shows its own toast and nothing is
	 * sent, so at most one message appears per tap.
	 */
	final void tijiao() {
		String tv1str = tv_gongsiming.getText().toString().trim();
		String tv2str = tv_hangye.getText().toString().trim();
		String tv3str = tv_aim.getText().toString().trim();
		String tv5str = tv_service.getText().toString().trim();
		String tv6str = tv_address.getText().toString().trim();
		String tv7str = tv_date.getText().toString().trim();
		String tv8str = tv_longtime.getText().toString().trim();

		if (StringUtils.isEmpty(tv1str)) {
			CommonUtils.showShortToast(LawyerCommNegoActivity.this, "请先填写贵公司名");
		} else if (StringUtils.isEmpty(tv2str)) {
			CommonUtils.showShortToast(LawyerCommNegoActivity.this, "请先填写行业");
		} else if (StringUtils.isEmpty(tv3str)) {
			CommonUtils.showShortToast(LawyerCommNegoActivity.this, "请先选择谈判目标");
		} else if (StringUtils.isEmpty(tv5str)) {
			CommonUtils.showShortToast(LawyerCommNegoActivity.this, "请先选择服务内容");
		}

		else if (StringUtils.isEmpty(tv6str)) {
			CommonUtils.showShortToast(LawyerCommNegoActivity.this, "请先填写谈判地址");
		}

		else if (StringUtils.isEmpty(tv7str)) {
			CommonUtils.showShortToast(LawyerCommNegoActivity.this, "请先选择谈判日期");
		}

		else if (StringUtils.isEmpty(tv8str)) {
			CommonUtils.showShortToast(LawyerCommNegoActivity.this, "请先选择预计服务时间");
		}

		else {

			// The loading dialog stays up until httpListener dismisses it in onComplete or
			// onError.
			CommonUtils.showLoadingDialog(LawyerCommNegoActivity.this, "请稍后...");
			RequestParams params = ApiClient.createParams("sumbitOrderServer");
			// The token is taken from the user currently stored in MyApplication.
			params.put("token",
					MyApplication.getInstance().getUser()
							.getToken());
			// "advice_type" and "type" are fixed at "2" for every submission from this screen.
			params.put("advice_type", "2");
			params.put("type", "2");
			params.put("company", tv1str);
			params.put("industry", tv2str);
			params.put("aims", selectedTalkAimId);
			params.put("ser_cont", selectedTalkContentId);
			params.put("talks_area", tv6str);
			params.put("talks_time", tv7str);
			params.put("service_time", tv8str);
			// Request code 83 must match the case in httpListener.onComplete, or the reply is
			// ignored and the loading dialog stays open.
			ApiClient.sendRequest("https://app.example/api/index.php",
					83, params,
					httpListener);
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		// Only results from the edit screen (code 24) that return code 100 with data are used. A
		// title matching none of title1–title3 is ignored.
		if (requestCode == 24 && resultCode == 100 && dataIntent != null) {

			if (dataIntent.getStringExtra("title").equals(title1)) {
				String content = dataIntent.getStringExtra("txt");
				tv_gongsiming.setText(content);
			} else if (dataIntent.getStringExtra("title").equals(title2)) {
				String content = dataIntent.getStringExtra("txt");
				tv_hangye.setText(content);
			} else if (dataIntent.getStringExtra("title").equals(title3)) {
				String content = dataIntent.getStringExtra("txt");
				tv_address.setText(content);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_commercial_nego);

		// initView depends on the layout set just above, so these two calls must stay in this
		// order.
		initView();
	}
}
