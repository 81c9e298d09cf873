/*
 * Collects a lawyer-meeting request and submits it to the server. The user picks a consultation
 * field and a service length from list dialogs, a meeting date from a date dialog, and a meeting
 * place from a separate text-edit screen whose result returns through onActivityResult. The user
 * also types an outline. The chosen values live in the text views, and the field's code lives in
 * selectedZhixunId. Tapping tv_price runs tijiao, which checks the fields and posts them.
 * httpListener then parses the reply: on success it opens the order page and closes this screen,
 * otherwise it shows a reason or a prompt to get certified.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
 * 律师约谈页面
 */
public class LawyerTalkActivity extends BaseActivity {

	TopBarView top_view;
	private TextView tv_price, tv_title2, tv_to_phone_zixun;
	private EditText add_content;
	private LinearLayout view_zixun, view_address, view_time,
			view_service_time;

	/** 咨询领域 */
	TextView tv_zixun;
	/** 选择的咨询领域编号 */
	String selectedZhixunId = "";

	/** 见面地点 */
	TextView tv_address;

	/** 约谈时间 */
	TextView tv_time;

	/** 预约服务时间 */
	TextView tv_service_time;

	/**
	 * Holds the certification prompt; it is dismissed before a new one is built, so only one is
	 * open at a time.
	 */
	Dialog myDialog;
	/**
	 * These three dialogs are built on their first tap and kept, so later taps reuse them and keep
	 * their state.
	 */
	DateTimeDialog dateTimeDialog;
	ListSelectDialog selectServerTimeDialog;
	ListSelectDialog seletcZhixunDilaog;

	private void initView() {
		top_view = (TopBarView) this.findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.lawyer_talk));

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title2.setSelected(true);
		tv_to_phone_zixun = (TextView) findViewById(R.id.tv_to_phone_zixun);
		tv_zixun = (TextView) findViewById(R.id.tv_zixun);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_service_time = (TextView) findViewById(R.id.tv_service_time);
		add_content = (EditText) findViewById(R.id.add_content);

		view_zixun = (LinearLayout) findViewById(R.id.view_zixun);
		view_address = (LinearLayout) findViewById(R.id.view_address);
		view_time = (LinearLayout) findViewById(R.id.view_time);
		view_service_time = (LinearLayout) findViewById(R.id.view_service_time);

		top_view.getIv_left().setOnClickListener(click);
		tv_price.setOnClickListener(click);
		tv_to_phone_zixun.setOnClickListener(click);
		view_zixun.setOnClickListener(click);
		view_address.setOnClickListener(click);
		view_time.setOnClickListener(click);
		view_service_time.setOnClickListener(click);

	}

	/**
	 * A single listener serves the back icon and every tappable row, and tells them apart by view
	 * identity or id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The back icon is matched by reference rather than by id, so this check sits outside
			// the switch.
			if (v == top_view.getIv_left()) {
				finishActivity();
			}

			switch (v.getId()) {
			case R.id.tv_price:
				tijiao();
				break;
			case R.id.tv_to_phone_zixun:
				ActivityLauncher.startLayerSubmitOrder(LawyerTalkActivity.this, "15", "");
				break;
			case R.id.view_zixun:
				showZiXunLingYuDialog();
				break;
			case R.id.view_address:
				String addressStr = tv_address.getText().toString().trim();
				// Opens the text editor with the current address under request code 24;
				// onActivityResult matches that code to write the edited text back.
				ActivityLauncher.startEditTxt(LawyerTalkActivity.this, "见面地点", addressStr, 24);
				break;
			case R.id.view_time:
				showSelectTimeDialog();
				break;
			case R.id.view_service_time:
				showServerTimeDialog();
				break;
			}
		}
	};

	// 实名认证提示弹窗
	final void showCertificationDailog() {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		tv_tishi.setText("请先进行实名认证");
		// The first listener closes the dialog and opens identity certification; the second only
		// closes it.
		myDialog = DialogUtils.createDialog(view, this, true, false,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						ActivityLauncher.startIdentityRenZheng(LawyerTalkActivity.this);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		myDialog.show();
	}

	final void showSelectTimeDialog() {
		// The dialog starts at the current time with its time part hidden, so only a date is
		// picked.
		if (dateTimeDialog == null) {
			Date date = new Date(System.currentTimeMillis());
			dateTimeDialog = new DateTimeDialog(this, date, dateTimeCallback);
			dateTimeDialog.setTimeViewVisibility(View.GONE);
		}
		dateTimeDialog.showDialog(1);
	}

	/** 预约服务时间 */
	final void showServerTimeDialog() {
		if (selectServerTimeDialog == null) {
			// Each entry carries only a "title" key, which servierTimeItemClick reads back, so the
			// shown label such as "3小时" is the value later submitted.
			List<Map> d = new ArrayList<Map>();
			String[] items = { "1小时", "2小时", "3小时", "4小时", "5小时", "6小时",
					"7小时", "8小时", "9小时", "10小时", "11小时", "12小时", "13小时",
					"14小时", "15小时", "16小时", "17小时", "18小时", "19小时", "20小时",
					"21小时", "22小时", "23小时", "24小时" };
			for (int i = 0; i < items.length; i++) {
				Map item = new HashMap();
				item.put("title", items[i]);
				d.add(item);
			}
			selectServerTimeDialog = new ListSelectDialog(this,
					servierTimeItemClick, d);
		}
		selectServerTimeDialog.show();
	}

	/** 预约服务时间点击选择响应效果 */
	private ItemClickCallback servierTimeItemClick = new ItemClickCallback() {

		@Override
		public void itemClick(int position, Map item) {
			// The dialog closes before the item is read; a null item leaves the previous choice in
			// place.
			selectServerTimeDialog.dismiss();
			if (null != item) {
				String title = (String) item.get("title");
				tv_service_time.setText(title);
			}
		}

	};

	/** 咨询领域 */
	final void showZiXunLingYuDialog() {
		if (seletcZhixunDilaog == null) {
			List<Map> d = new ArrayList<Map>();
			String[] items = { "民事", "刑事", "商事", "国际事务", "其他" };
			for (int i = 0; i < items.length; i++) {
				Map item = new HashMap();
				item.put("title", items[i]);
				// The code is the 1-based position as a string, so for example "国际事务" at index 3
				// gets "4", which is sent as "side".
				item.put("value", (i + 1) + "");
				d.add(item);
			}
			seletcZhixunDilaog = new ListSelectDialog(this, zixunItemClick, d);
		}
		seletcZhixunDilaog.show();
	}

	/** 咨询领域响应点击效果 */
	private ItemClickCallback zixunItemClick = new ItemClickCallback() {

		@Override
		public void itemClick(int position, Map item) {
			seletcZhixunDilaog.dismiss();
			if (null != item) {
				String title = (String) item.get("title");
				tv_zixun.setText(title);
				// The code stays empty until a pick is made, and tijiao uses that emptiness to
				// detect that no field was chosen.
				selectedZhixunId = (String) item.get("value");
			}

		}
	};

	/**
	 * 约谈服务所需数据
	 */
	final void tijiao() {
		// Every value is read back from its view and trimmed, so text made only of whitespace
		// counts as missing.
		String meet_area = tv_address.getText().toString().trim();
		String outline = add_content.getText().toString().trim();
		String service_time = tv_service_time.getText().toString().trim();
		String meet_time = tv_time.getText().toString().trim();
		
		// The checks run in a fixed order and only the first missing field is reported; the
		// request goes out only when all five are non-empty.
		if(StringUtils.isEmpty(selectedZhixunId)){
			CommonUtils.showShortToast(this, "请先选择咨询领域");
		}else if(StringUtils.isEmpty(meet_area)){
			CommonUtils.showShortToast(this, "请先填写见面地点");
		}else if(StringUtils.isEmpty(meet_time)){
			CommonUtils.showShortToast(this, "请先选择见面时间");
		}else if(StringUtils.isEmpty(outline)) {
			CommonUtils.showShortToast(this, "请先填写咨询事项概述");
		}else if(StringUtils.isEmpty(service_time)){
			CommonUtils.showShortToast(this, "请先选择预计服务时间");
		}else {
			// This loading dialog is dismissed in onError, or in onComplete when the id is 83.
			CommonUtils.showLoadingDialog(this, "请稍后...");
			RequestParams params = ApiClient.createParams("sumbitOrderServer");
			params.put("token", MyApplication.getInstance().getUser().getToken());
			params.put("advice_type", "2");
			params.put("type", "1");
			params.put("side", selectedZhixunId);
			params.put("meet_area", meet_area);
			params.put("meet_time", meet_time);
			params.put("outline", outline);
			params.put("service_time", service_time);
			// The id 83 comes back in the callbacks, where onComplete uses it to accept only this
			// request's reply.
			ApiClient.sendRequest("https://lawyer.example/api/chinalawyer/index.php",
					83, params, httpListener);
		}
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception error, int id) {
			CommonUtils.dismissLoadingDialog();
			if (error instanceof ApiUnknownException) {
				DialogUtils.showAlert(LawyerTalkActivity.this, error.getMessage());
			}
			// ApiErrorException gets the not_network toast, and every other error gets link_fall;
			// an ApiUnknownException shows its alert and also gets the link_fall toast.
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerTalkActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerTalkActivity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String body, int id) {
			if (id == 83) {
				CommonUtils.dismissLoadingDialog();
				String reason = "";
				boolean isSubmitOk = false;
				try {
					JSONObject obj = new JSONObject(body);
					if (null != obj) {
						// Only the exact strings "success" or "SUCCESS" count as success.
						String result = obj.optString("result");
						if (result.equals("success")
								|| result.equals("SUCCESS")) {
							JSONObject order_detailObj = obj
									.optJSONObject("order_detail");
							// A missing object gives an empty string, and success also needs both
							// order_id and order_no to be non-empty; otherwise isSubmitOk stays
							// false and the failure toast follows.
							String order_id = order_detailObj == null ? ""
									: order_detailObj.optString("order_id");
							JSONObject order_dataObj = obj
									.optJSONObject("order_data");
							String order_no = order_dataObj == null ? ""
									: order_dataObj.optString("order_no");
							if (!StringUtils.isEmpty(order_id)
									&& !StringUtils.isEmpty(order_no)) {
								isSubmitOk = true;
								CommonUtils.showShortToast(
										LawyerTalkActivity.this, "提交成功");
								ActivityLauncher.startServeTemplet1(LawyerTalkActivity.this,
										"律师约谈", order_id, order_no);
								finishActivity();
							}
						} else {
							// Code "0099" opens the certification prompt, and the reason toast
							// below is still shown alongside it.
							reason = obj.optString("reason");
							if (obj.optString("code").equals("0099")) {
								showCertificationDailog();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!isSubmitOk) {
					// The server's reason is shown when one was given, otherwise a generic failure
					// message.
					if (StringUtils.isEmpty(reason)) {
						CommonUtils.showShortToast(LawyerTalkActivity.this,
								"提交失败");
					} else {
						CommonUtils.showShortToast(LawyerTalkActivity.this,
								reason);
					}
				}
			}
		}

		// Cancelling does nothing here, so the loading dialog is not dismissed on this path.
		public void onCancel() {
		}
	};

	/**
	 * 选择见面日期
	 */
	private DateSelectCallback dateTimeCallback = new DateSelectCallback() {

		@Override
		public void selectedOk(Date date) {
			// The date is shown as four-digit year, month and day separated by slashes, and that
			// text is what gets submitted as meet_time.
			String dateStr = DateUtils.formatDate(date, "yyyy/MM/dd");
			tv_time.setText(dateStr);
			dateTimeDialog.dismissDialog();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address changes only for request 24 with result code 100 and a non-null intent; any
		// other outcome keeps the old text.
		if (requestCode == 24) {
			if (resultCode == 100 && null != data) {
				String txt = data.getStringExtra("txt");
				tv_address.setText(txt);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because its findViewById calls look up views in
		// this layout.
		setContentView(R.layout.lawyer_serve_talk);
		initView();
	}

}
