/*
 * Collects the inputs for a document-review order and submits them to the backend. The inputs are
 * up to four review goals toggled on or off, a legal field and a party type chosen from list
 * dialogs, a delivery date from a date dialog, and free text. Every click is routed through the
 * single onClick handler, which updates the shared selection fields. Submitting validates the
 * inputs, builds the request in tijiao, and handles the reply in httpListener, which either opens
 * the next order screen and closes this one, or shows an error or the certification dialog.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dalralio.lawyerapp.utils.ArrowAnimator;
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

public class LawyerAuditFileActivity extends BaseActivity implements
		OnClickListener {

	private TopBarView top_view;
	private LinearLayout tv_goal;
	/**
	 * Tracks whether the goals panel is currently hidden; it starts false because onCreate shows
	 * the panel expanded.
	 */
	private boolean flag = false;
	private LinearLayout ll_parent;
	private ImageView iv_arrow;

	private TextView goal1;
	private TextView goal2;
	private TextView goal3;
	private TextView goal4;
	private TextView tv_price;// 提交
	private TextView tv_zixun;// 咨询

	private EditText add_content;

	TextView tv_info, tv_field, tv_time;

	private LinearLayout ll_info, ll_field, ll_time;

	/**
	 * Each goal flag mirrors the checked icon on its TextView and is read when tv_price builds
	 * selectedIds.
	 */
	private boolean flag_goal1 = false;
	private boolean flag_goal2 = false;
	private boolean flag_goal3 = false;
	private boolean flag_goal4 = false;

	ListSelectDialog seletcFieldDilaog;
	ListSelectDialog seletcInfoDilaog;
	/**
	 * Set only by the list dialog callbacks, so each id is non-empty whenever its TextView shows a
	 * choice; tijiao relies on this by checking the TextView rather than the id.
	 */
	String selectedFleldId = "";
	String selectedInfoId = "";
	/**
	 * Comma-terminated list of checked goal numbers, rebuilt on every submit click, such as
	 * "1,3,".
	 */
	private String selectedIds = "";
	/**
	 * Reused for the certification prompt; it is dismissed before being replaced so two prompts
	 * never stack.
	 */
	Dialog myDialog;

	private void initView() {
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.lawyer_aduit_file));
		tv_goal = (LinearLayout) findViewById(R.id.tv_goal);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

		goal1 = (TextView) findViewById(R.id.goal1);
		goal2 = (TextView) findViewById(R.id.goal2);
		goal3 = (TextView) findViewById(R.id.goal3);
		goal4 = (TextView) findViewById(R.id.goal4);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_zixun = (TextView) findViewById(R.id.tv_zixun);
		add_content = (EditText) findViewById(R.id.add_content);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_field = (TextView) findViewById(R.id.tv_field);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		ll_field = (LinearLayout) findViewById(R.id.ll_field);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);

		top_view.getIv_left().setOnClickListener(this);

		tv_goal.setOnClickListener(this);
		goal1.setOnClickListener(this);
		goal2.setOnClickListener(this);
		goal3.setOnClickListener(this);
		goal4.setOnClickListener(this);
		tv_price.setOnClickListener(this);
		tv_zixun.setOnClickListener(this);

		ll_info.setOnClickListener(this);
		ll_field.setOnClickListener(this);
		ll_time.setOnClickListener(this);
	}

	/**
	 * 实名认证dailog
	 */
	final void showCertificationDailog() {
		// Closing any earlier instance first keeps only one certification prompt on screen when
		// several failed replies arrive.
		if (myDialog != null)
			myDialog.dismiss();
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialog_logout = inflater.inflate(R.layout.dialog_tv, null);
		TextView tv_dialog = (TextView) dialog_logout
				.findViewById(R.id.tv_tishi);
		tv_dialog.setText("请先进行实名认证");
		// The first listener closes the prompt and opens the identity certification screen; the
		// second only closes it.
		myDialog = DialogUtils.createDialog(dialog_logout, this, true, false,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						ActivityLauncher.startIdentityRenZheng(LawyerAuditFileActivity.this);

					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();

					}
				});

		myDialog.show();
	}

	DateTimeDialog dateTimeDialog;

	/**
	 * 弹出法律领域选择
	 */
	private void showFieldDialog() {
		// Built once and then reused, so each item keeps a 1-based "value" string matching its
		// position; for example "商事" gets "2", which is sent as law_type.
		if (seletcFieldDilaog == null) {
			List<Map<String, String>> map = new ArrayList<Map<String, String>>();
			String[] arr = new String[] { "民事", "商事", "其他" };
			for (int i = 0; i < arr.length; i++) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("title", arr[i]);
				m.put("value", (i + 1) + "");
				map.add(m);
			}
			seletcFieldDilaog = new ListSelectDialog(this, fieldItemClick, map);
		}

		seletcFieldDilaog.show();
	}

	/**
	 * 弹出当事方信息选择
	 */
	private void showInfoDialog() {
		// Same lazy construction as the field dialog: "个人" maps to value "1" and "企业" to "2",
		// which is sent as entrust_type.
		if (seletcInfoDilaog == null) {
			List<Map<String, String>> map = new ArrayList<Map<String, String>>();
			String[] arr = new String[] { "个人", "企业" };
			for (int i = 0; i < arr.length; i++) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("title", arr[i]);
				m.put("value", (i + 1) + "");
				map.add(m);
			}
			seletcInfoDilaog = new ListSelectDialog(this, infoItemClick, map);
		}

		seletcInfoDilaog.show();
	}

	/***
	 * 弹出时间选择器
	 * 
	 */
	private void showSelectTimeDialog() {
		if (dateTimeDialog == null) {
			// The initial date is fixed when the dialog is first created, not each time it is
			// reopened.
			Date currentDate = new Date(System.currentTimeMillis());
			dateTimeDialog = new DateTimeDialog(this, currentDate,
					dateTimeCallback);
			// Only a date is wanted, so the time pickers are hidden; selectedOk formats the result
			// without a time part.
			dateTimeDialog.setTimeViewVisibility(View.GONE);

		}
		dateTimeDialog.showDialog(1);
	}

	/**
	 * 提交
	 */
	private void tijiao() {

		String dialog_T = tv_field.getText().toString().trim();
		String evidence = tv_info.getText().toString().trim();
		String timeT = tv_time.getText().toString().trim();

		String add_contentT = add_content.getText().toString().trim();

		// The checks run in field, party, date order, and only the first missing input is reported
		// per click.
		if (StringUtils.isEmpty(dialog_T)) {
			CommonUtils.showShortToast(this, "请先选择法律领域");
		} else if (StringUtils.isEmpty(evidence)) {
			CommonUtils.showShortToast(this, "请先选择当时方信息");
		} else if (StringUtils.isEmpty(timeT)) {
			CommonUtils.showShortToast(this, "请先选择文书预交付时间");
		} else {

			// The loading dialog stays up until httpListener dismisses it in onComplete or
			// onError.
			CommonUtils.showLoadingDialog(this, "请稍后...");
			RequestParams param = ApiClient.createParams("sumbitOrderServer");
			param.put("token", MyApplication.getInstance()
					.getUser().getToken());
			param.put("advice_type", "2");
			param.put("type", "4");
			param.put("entrust_type", selectedInfoId);// 当事方信息 1 个人 2 企业
			param.put("law_type", selectedFleldId);// 法律领域 1 民事 2 商事 3 其他
			// Drops the trailing comma; for example goals 2 and 4 give "2,4," and send "2,4". This
			// is only reached from the tv_price branch, which guarantees at least one goal, so
			// selectedIds is never empty here.
			param.put("review", selectedIds.substring(0, selectedIds.length() - 1));// 审核目的
			
			param.put("transfer", timeT);// 文书预交付时间
			param.put("uses", add_contentT);

			// The 83 passed here is the request tag that onComplete checks before handling the
			// reply.
			ApiClient.sendRequest(
					"https://backend.example/api/index.php",
					83, param, httpListener);

		}
	}

	private DateSelectCallback dateTimeCallback = new DateSelectCallback() {

		@Override
		public void selectedOk(Date date) {
			// Formats with slashes, for example 2 March as "yyyy/MM/dd"; the shown text is sent
			// unchanged as transfer.
			String time = DateUtils.format(date, "yyyy/MM/dd");
			tv_time.setText(time);
			dateTimeDialog.dismissDialog();
		}
	};

	/**
	 * setBounds is required because setCompoundDrawables draws the drawable at its existing
	 * bounds, which would otherwise be empty; the intrinsic minimum size is used.
	 */
	public void drawableLeft(TextView tv_data, int resId) {
		Drawable img = getResources().getDrawable(resId);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tv_data.setCompoundDrawables(img, null, null, null);
	}

	@Override
	public void onClick(View v) {
		// The back button is checked outside the switch, so after finishActivity its id still runs
		// through the switch and falls to default.
		if (v == top_view.getIv_left()) {
			finishActivity();
		}
		switch (v.getId()) {
		case R.id.tv_price:

			// Non-short-circuit ands are used, but all four operands are plain fields, so the
			// result equals &&; submission needs at least one goal checked.
			if (!flag_goal1 & !flag_goal2 & !flag_goal3 & !flag_goal4) {
				CommonUtils.showShortToast(getApplicationContext(), "请选择上面的审核目的！");
			} else {
				// Goal 1 assigns while goals 2 to 4 append, so the list is always built in
				// ascending order from an empty start.
				selectedIds = "";
				if (flag_goal1)
					selectedIds = "1,";
				if (flag_goal2)
					selectedIds += "2,";
				if (flag_goal3)
					selectedIds += "3,";
				if (flag_goal4)
					selectedIds += "4,";
				tijiao();

			}

			break;

		case R.id.tv_zixun:

			ActivityLauncher.startLayerSubmitOrder(this, "15", "");

			break;
		case R.id.ll_field:
			showFieldDialog();
			break;
		case R.id.ll_info:
			showInfoDialog();
			break;
		case R.id.tv_goal:
			// The click toggles the panel's visibility and animates the arrow to match; the first
			// click hides the panel because it starts expanded.
			if (!flag) {
				ll_parent.setVisibility(View.GONE);
				ArrowAnimator.collapse(iv_arrow);
				flag = true;
			} else {
				ll_parent.setVisibility(View.VISIBLE);
				ArrowAnimator.expand(iv_arrow);
				flag = false;
			}
			break;
		case R.id.goal1:
			// Each goal case flips its flag and swaps the left icon between the selected and
			// unselected drawables; the other three goal cases follow the same pattern.
			if (!flag_goal1) {
				drawableLeft(goal1, R.drawable.dingdan_ixon_xuanxe);
				flag_goal1 = true;
			} else {
				drawableLeft(goal1, R.drawable.dingdan_ixon_wxz);
				flag_goal1 = false;
			}
			break;
		case R.id.goal2:
			if (!flag_goal2) {
				drawableLeft(goal2, R.drawable.dingdan_ixon_xuanxe);
				flag_goal2 = true;
			} else {
				drawableLeft(goal2, R.drawable.dingdan_ixon_wxz);
				flag_goal2 = false;
			}
			break;
		case R.id.goal3:
			if (!flag_goal3) {
				drawableLeft(goal3, R.drawable.dingdan_ixon_xuanxe);
				flag_goal3 = true;
			} else {
				drawableLeft(goal3, R.drawable.dingdan_ixon_wxz);
				flag_goal3 = false;
			}
			break;
		case R.id.goal4:
			if (!flag_goal4) {
				drawableLeft(goal4, R.drawable.dingdan_ixon_xuanxe);
				flag_goal4 = true;
			} else {
				drawableLeft(goal4, R.drawable.dingdan_ixon_wxz);
				flag_goal4 = false;
			}
			break;
		case R.id.ll_time:
			showSelectTimeDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_audit_file);
		initView();

		// Matches the initial state flag == false, in which the goals panel is visible.
		ArrowAnimator.expand(iv_arrow);

	}

	/**
	 * Dismisses the dialog even when map is null; in that case the previous choice and id are left
	 * unchanged.
	 */
	private ItemClickCallback fieldItemClick = new ItemClickCallback() {

		@Override
		public void itemClick(int arg0, Map map) {
			seletcFieldDilaog.dismiss();
			if (map != null) {
				tv_field.setText((String) map.get("title"));
				selectedFleldId = (String) map.get("value");
			}
		}
	};

	private ItemClickCallback infoItemClick = new ItemClickCallback() {

		@Override
		public void itemClick(int arg0, Map map) {
			seletcInfoDilaog.dismiss();
			if (map != null) {
				tv_info.setText((String) map.get("title"));
				selectedInfoId = (String) map.get("value");
			}
		}
	};

	/**
	 * Both onComplete and onError dismiss the loading dialog shown in tijiao.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int type) {
			if (type == 83) {
				CommonUtils.dismissLoadingDialog();
				// 提交文书审核申请
				boolean b = false;
				// b stays false on a JSON parse failure, a non-success result, or a success
				// missing either id, and every such case ends in a failure toast below.
				String error = "";
				try {
					JSONObject obj = new JSONObject(result);
					if (obj != null) {
						String com = obj.optString("result");
						// Success requires a "result" of exactly "success" or "SUCCESS", plus a
						// non-empty order_id inside order_detail and a non-empty order_no inside
						// order_data.
						if (com.equals("success") || com.equals("SUCCESS")) {
							JSONObject detail = obj.optJSONObject("order_detail");
							JSONObject data = obj.optJSONObject("order_data");
							String orderId = detail != null ? detail.optString("order_id") : "";
							String orderNo = data != null ? data.optString("order_no") : "";
							if (!StringUtils.isEmpty(orderId) && !StringUtils.isEmpty(orderNo)) {
								b = true;
								CommonUtils.showShortToast(LawyerAuditFileActivity.this,
										"提交成功");
								ActivityLauncher.startServeTemplet1(
										LawyerAuditFileActivity.this, "审核文书",
										orderId, orderNo);

								finishActivity();
							}

						} else {
							// The server's reason becomes the toast text. Code "0099" additionally
							// opens the certification prompt, and the toast is still shown.
							error = obj.optString("reason");
							String code = obj.optString("code");
							if (code.equals("0099"))
								showCertificationDailog();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!b) {
					// Falls back to a generic failure message when the server gave no reason.
					if (StringUtils.isEmpty(error))
						CommonUtils.showShortToast(LawyerAuditFileActivity.this, "提交失败");
					else
						CommonUtils.showShortToast(LawyerAuditFileActivity.this, error);

				}

			}
		}

		@Override
		public void onError(Exception e, int code) {
			CommonUtils.dismissLoadingDialog();
			// An ApiUnknownException is not an ApiErrorException, so it gets the message dialog
			// and also the link_fall toast from the else branch.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(LawyerAuditFileActivity.this,
						e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerAuditFileActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerAuditFileActivity.this,
						getString(R.string.link_fall));
			}

		}

		public void onCancel() {

		}
	};

}
