/*
 * Shows a paged, pull-to-refresh list of lawyers for one order under a five-minute countdown, and
 * lets the user pick one or cancel the order. onCreate reads the order extras, starts the timer
 * and fires the list request (code 5) and the tip request (310). Every response comes back through
 * httpListener, which branches on the request code. Picking a lawyer sends code 73 and the back
 * key leads to cancelling (118). The timer, callbacks and responses share dataList, isRefreshDown,
 * rp_start, theSelected and isTimeOver, and the timer reloads the list every five seconds until a
 * lawyer is picked.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.LawyerChooseAdapter;
import com.dalralio.lawyerapp.callback.LawyerSelectCallback;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AppCountDownTimer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择律师界面
 */
public class LawyerChooseActivity extends BaseActivity {

	private ImageView back;
	PullToRefreshListView pull_lv;
	LawyerChooseAdapter adapter;
	/**
	 * Holds LawyerInfo rows and is the same instance handed to the adapter, so rows are cleared or
	 * appended here and then notifyDataSetChanged redraws them.
	 */
	ArrayList dataList;
	private ListView list;
	/**
	 * True means the next list response replaces the rows; false means it appends them as the next
	 * page.
	 */
	boolean isRefreshDown = true;
	/**
	 * Offset sent as "start": 0 for a full reload, the current row count for paging; with 20 rows
	 * loaded, pulling up sends start=20, limit=20.
	 */
	int rp_start = 0;
	private int rp_limit = 20;
	/**
	 * Read from the intent; after a successful selection only the values 1 and 3 lead to another
	 * screen.
	 */
	int fromWho = 0;
	private String Orderid = "";

	LoadTipView loadView;
	ImageView iv_null;
	TextView tv_time, tv_tis;
	boolean isDaixiao = false;
	/**
	 * Set once when the countdown ends; after that a failed selection closes the screen.
	 */
	boolean isTimeOver = false;

	/**
	 * Non-null while a selection request is pending or has succeeded, which stops the periodic
	 * auto-reload in onTick.
	 */
	LawyerInfo theSelected = null;

	/**
	 * True between onStart and onStop, so the one-minute warning only appears while the screen is
	 * visible.
	 */
	boolean isShowingAc = false;

	private OnClickListener click = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				showBackDailog();
				break;
			}
		}

	};

	private LawyerSelectCallback callback = new LawyerSelectCallback() {

		@Override
		public void selectLawyer(int i) {

			// The list can be cleared and refilled by a reload, so a stale position is ignored
			// instead of indexing past the end.
			if (i >= 0 && i < dataList.size()) {
				theSelected = (LawyerInfo) dataList.get(i);
				toSelectLawyer(theSelected.getId());
			}

		}

		@Override
		public void infoLawyer(int i) {
			// Passes the remaining milliseconds last stored by onTick, together with fromWho and
			// isDaixiao, to the lawyer detail screen.
			ActivityLauncher.startLawyerPersonInfo(LawyerChooseActivity.this,
					((LawyerInfo) dataList.get(i)).getUid(), durationTime,
					fromWho, ((LawyerInfo) dataList.get(i)), isDaixiao);
		}
	};

	/**
	 * Stops the countdown first so onFinish cannot open a dialog while the cancel request is
	 * pending; the outcome is handled in the 118 branch.
	 */
	final void cancleService() {

		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}

		CommonUtils.showLoadingDialog(this, "正在取消订单...");
		RequestParams params = ApiClient.createParams("cancleOrder");
		params.put("type", "1");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("order_id", Orderid);

		// 118: cancel order
		ApiClient.sendRequest("https://backend.example/api/index.php", 118,
				params, httpListener);

	}

	/**
	 * One callback serves all four requests; acCode tells which request the response belongs to.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int acCode) {
			SelectItem item;
			
			CommonUtils.logDebug("aaa", result);
			CommonUtils.logDebug("aaa", acCode+"");

			if (acCode == 5) {

				// Clearing before parsing makes a reload replace the rows; oldSize then measures
				// what the parse appended.
				if (isRefreshDown) {
					dataList.clear();
				}
				int oldSize = dataList.size();
				parseLawyerChooseList(result);

				// Only a pull-up that adds nothing shows "no more data"; e.g. 40 rows, an empty
				// page keeps the size at 40 and the toast appears.
				if (oldSize == dataList.size() && !isRefreshDown) {
					CommonUtils.showShortToast(LawyerChooseActivity.this,
							getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();

				pull_lv.onRefreshComplete();

				// An empty list shows the placeholder image and an empty message instead of the
				// list.
				if (dataList.size() == 0) {
					loadView.showMessage("");
					iv_null.setVisibility(View.VISIBLE);
				} else {
					iv_null.setVisibility(View.GONE);
					loadView.hide();
				}

			} else if (acCode == 73) {
				CommonUtils.logDebug("====SelectLawyer", result);
				CommonUtils.dismissLoadingDialog();

				item = JsonParser.parseResult(result);
				// On success, fromWho 1 with isDaixiao stops the timer and shows a tip whose
				// button finishes; otherwise the serving screen opens with theSelected and this
				// screen closes. Other fromWho values only dismiss the loading dialog.
				if (item.isChecked()) {
					if (fromWho == 1) {
						if (isDaixiao) {
							if (myCountDownTime != null) {
								myCountDownTime.cancel();
								myCountDownTime = null;
							}
							showTipDailog("选择律师成功，律师会主动联系客户");
						} else {
							ActivityLauncher.startLawyerServeing(
									LawyerChooseActivity.this, fromWho,
									theSelected);
							thisFinishAc();
						}
					} else if (fromWho == 3) {
						ActivityLauncher.startLawyerServeing(
								LawyerChooseActivity.this, fromWho, theSelected);
						thisFinishAc();
					}
				} else {
					String text = item.getText();
					if (!StringUtils.isEmpty(text)) {
						CommonUtils.showShortToast(LawyerChooseActivity.this,
								text);
					} else {
						CommonUtils.showShortToast(LawyerChooseActivity.this,
								"选择律师失败");
					}
					// Clearing the selection lets the five-second auto-reload resume; once time is
					// up there is nothing left to choose, so the screen closes.
					theSelected = null;
					if (isTimeOver) {
						thisFinishAc();
					}
				}

			} else if (acCode == 118) {
				CommonUtils.dismissLoadingDialog();
				item = JsonParser.parseResult(result);
				if (item.isChecked()) {
					CommonUtils.showShortToast(LawyerChooseActivity.this,
							"取消订单成功,金额将退回余额");
					finishActivity();
				} else {
					CommonUtils.logDebug("LUSTest", "reponse:"+result);
					String text = item.getText();
					String hint = item.getHint();
					// These two hint codes show the server text and close the screen; any other
					// failure keeps the screen open with a toast.
					if (hint.equals("0014") || hint.equals("0011")) {
						CommonUtils
								.showShortToast(LawyerChooseActivity.this, text);
						finishActivity();
					} else {
						if (StringUtils.isEmpty(text)) {
							CommonUtils.showShortToast(
									LawyerChooseActivity.this, "取消订单失败");
						} else {
							CommonUtils.showShortToast(
									LawyerChooseActivity.this, text);
						}
					}
				}
			}else if(acCode == 310){
				// The tip appears only when "result" is "success" and "reason" is non-empty; a
				// parse error leaves tv_tis as it was.
				try {

					JSONObject obj = new JSONObject(result);
					String mresult = obj.optString("result");
					if (mresult.equals("success")) {
						String tis = obj.optString("reason");
						if (!tis.equals("")) {
							tv_tis.setVisibility(View.VISIBLE);
							CommonUtils.setTextOrDefault(tv_tis, obj.optString("reason"), "");
						}

					}
				} catch (Exception e) {

				}
			}

		}

		@Override
		public void onCancel() {
		}

		// Runs code-specific cleanup first, then always shows a network or link toast; an
		// ApiUnknownException also gets a message dialog.
		@Override
		public void onError(Exception e, int acCode) {

			if (acCode == 5) {
				pull_lv.onRefreshComplete();

				// A failed page-up keeps the rows already loaded; only a failed full reload
				// empties the list and shows the failed state.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}

			} else if (acCode == 73) {
				CommonUtils.dismissLoadingDialog();
				// Clears the pending selection so the countdown's auto-reload resumes.
				theSelected = null;
				if (isTimeOver) {
					CommonUtils.showLongToast(LawyerChooseActivity.this,
							"选择律师失败");
					thisFinishAc();
				}
			} else if (acCode == 118) {
				CommonUtils.dismissLoadingDialog();
			}

			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(LawyerChooseActivity.this,
						e.getMessage());
			}

			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerChooseActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerChooseActivity.this,
						getString(R.string.link_fall));
			}
		}
	};

	/**
	 * Reads rp_start and rp_limit at call time, so callers set isRefreshDown and rp_start before
	 * calling.
	 */
	final void getData() {
		RequestParams params = ApiClient.createParams("getLawyerChooseList");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("id", Orderid);
		params.put("start", rp_start);
		params.put("limit", rp_limit);

		// 5: lawyer list
		ApiClient.sendRequest("https://backend.example/api/index.php", 5,
				params, httpListener);
	}

	private void getTis() {
		RequestParams params = ApiClient.createParams("getLawyerChooseListTis");
		// 310: tip text shown above the list
		ApiClient.sendRequest("https://backend.example/api/index.php", 310,
				params, httpListener);
	}

	private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			isRefreshDown = true;
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			// The next page starts right after the rows already held.
			rp_start = dataList.size();
			getData();
		}

	};


	/**
	 * Must run before any request, since dataList and adapter are created here and the response
	 * handler uses them.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		iv_null = (ImageView) findViewById(R.id.iv_null);
		back.setOnClickListener(click);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_tis = (TextView) findViewById(R.id.tv_tis);

		dataList = new ArrayList();
		adapter = new LawyerChooseAdapter(this, dataList, callback);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		// BOTH enables pull-down reload and pull-up paging on the same list.
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

		// This request and result code pair closes the screen and stops the countdown.
		if (arg0 == 69 && arg1 == 100) {
			thisFinishAc();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.lawyer_choose);

		// Views and the list exist before the extras are read, so the early finish path below
		// still has initialized fields.
		initView();
		fromWho = getIntent().getIntExtra("fromWho", 0);
		Orderid = getIntent().getStringExtra("OrderId");
		isDaixiao = getIntent().getBooleanExtra("isDaixiao", false);

		// Without an order id the screen closes with a toast and no timer or request is started.
		if (StringUtils.isEmpty(Orderid)) {
			CommonUtils.showShortToast(this, "订单信息有误");
			finish();
		} else {
			CommonUtils.logDebug("======", Orderid);
			setCountDownTimer();
			loadView.showLoading();
			getData();
			getTis();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling here keeps ticks from touching views or sending requests after the screen is
		// gone.
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
	}

	/**
	 * Remaining milliseconds, refreshed on each tick and passed on when opening lawyer details.
	 */
	long durationTime;

	AppCountDownTimer myCountDownTime;

	private void setCountDownTimer() {
		// 5 * 60 * 1000 = 300000 ms total, ticking once per 1000 ms.
		myCountDownTime = new AppCountDownTimer(5 * 60 * 1000, 1000) {

			@Override
			public void onFinish() {

				isTimeOver = true;

				// With at least one lawyer listed, the first one is offered; otherwise a tip says
				// the amount was refunded and its button closes the screen.
				if (dataList != null && dataList.size() > 0) {
					showLawyerChoseDailog();
				} else {
					showTipDailog("可能律师此刻比较忙，我们已将订单金额退至您的余额，建议您稍后再次咨询");
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				durationTime = millisUntilFinished;

				// Whole seconds left; e.g. 299999 ms gives 299.
				long leave = millisUntilFinished / 1000;
				if (leave > 0) {
					tv_time.setText(DateUtils.formatTime(leave));

					// Reloads from the start every fifth second (295, 290, …) unless a lawyer is
					// already being selected.
					if (leave % 5 == 0 && theSelected == null) {
						isRefreshDown = true;
						rp_start = 0;
						getData();
					}

					// At exactly 60 seconds left, warns only while the screen is visible.
					if (leave == 60) {
						if (isShowingAc) {
							showTipDailog3("剩余一分钟，请尽快选择律师");
						}
					}

				} else {
					tv_time.setText("0");
				}
				myCountDownTime.toString();
			}
		};

		myCountDownTime.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back asks whether to cancel the order instead of leaving directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBackDailog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isShowingAc = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShowingAc = false;
	}

	/**
	 * myDialog is reused by the back and tip dialogs; myDialog3 holds the one-minute warning.
	 */
	Dialog myDialog = null;
	Dialog myDialog3 = null;

	final void showBackDailog() {
		// Dismissing the previous dialog keeps one confirm dialog on screen; the confirm button
		// dismisses and cancels the order.
		if (myDialog != null) {
			myDialog.dismiss();
		}

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		tv_tishi.setText("您是否取消该订单？");

		myDialog = DialogUtils.createDialog(view, this, true, false,
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						myDialog.dismiss();
						cancleService();

					}
				}, new OnClickListener() {

					@Override
					public void onClick(View view) {

						myDialog.dismiss();

					}
				});

		myDialog.show();
	}

	Dialog myDialog2 = null;

	/**
	 * Dismisses all three other dialogs, then offers the first listed lawyer by name; the name
	 * stays empty if the list is empty.
	 */
	final void showLawyerChoseDailog() {
		if (myDialog != null) {
			myDialog.dismiss();
		}

		if (myDialog3 != null) {
			myDialog3.dismiss();
		}

		if (myDialog2 != null) {
			myDialog2.dismiss();
		}
		String name = "";
		if (dataList.size() > 0) {
			name = ((LawyerInfo) dataList.get(0)).getName();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv_tishi = (TextView) view.findViewById(R.id.tv_tishi);
		tv_tishi.setText(getString(R.string.app_name) + "为您特别选定了 " + name
				+ " 律师，是否需要选择此律师为您服务？");

		myDialog2 = DialogUtils.createDialog(view, this, true, false,
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						myDialog2.dismiss();
						// Rechecks the size because the list can change while the dialog is open,
						// e.g. through a pull-to-refresh.
						if (dataList.size() > 0) {
							theSelected = (LawyerInfo) dataList.get(0);
							toSelectLawyer((theSelected).getId());
						}

					}
				}, new OnClickListener() {

					@Override
					public void onClick(View view) {

						// Declining ends the screen with a refund message; the countdown has
						// already finished at this point.
						myDialog2.dismiss();
						CommonUtils.showLongToast(LawyerChooseActivity.this,
								"订单失效，金额将退回到余额");
						finishActivity();
					}
				});

		myDialog2.show();
	}

	/**
	 * Tip dialog whose only button closes the screen.
	 */
	final void showTipDailog(String s) {
		if (myDialog != null) {
			myDialog.dismiss();
		}

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		myDialog = DialogUtils.createTipDialog(view, this, s,
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						myDialog.dismiss();
						finishActivity();

					}
				});

		myDialog.show();
	}

	/**
	 * Warning dialog whose button only dismisses it, leaving the countdown running.
	 */
	final void showTipDailog3(String s) {
		if (myDialog3 != null) {
			myDialog3.dismiss();
		}

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		myDialog3 = DialogUtils.createTipDialog(view, this, s,
				new OnClickListener() {

					@Override
					public void onClick(View view) {

						myDialog3.dismiss();

					}
				});

		myDialog3.show();
	}

	/**
	 * Stops the countdown before finishing so no later tick or onFinish acts on a closing screen.
	 */
	final void thisFinishAc() {
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}

		finishActivity();
	}

	/**
	 * Callers set theSelected before calling, because the 73 branch hands it to the serving screen
	 * or clears it on failure.
	 */
	final void toSelectLawyer(String id) {
		CommonUtils.logDebug("zixunTest", "toSelectLawyer id:" + id);
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("SelectLawyer");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("id", id);
		// 73: select lawyer
		ApiClient.sendRequest("https://backend.example/api/index.php", 73,
				params, httpListener);
	}

	/**
	 * Appends one LawyerInfo per array entry without clearing; "scale" gets a "%" suffix, so "95"
	 * becomes "95%".
	 */
	public void parseLawyerChooseList(String json) {

		try {
			JSONObject obj = new JSONObject(json);

			JSONObject data = obj.optJSONObject("data");

			JSONArray list = data.optJSONArray("list");

			// A missing or empty list leaves dataList unchanged, which the caller reads as "no
			// more data".
			if (list == null || list.length() <= 0) {
				return;
			}

			LawyerInfo info;
			JSONObject obj2;
			for (int i = 0; i < list.length(); i++) {
				info = new LawyerInfo();
				obj2 = list.optJSONObject(i);

				info.setId(obj2.optString("id"));
				info.setOrderId(obj2.optString("order_id"));
				info.setUid(obj2.optString("uid"));
				info.setScale(obj2.optString("scale") + "%");
				info.setPatientNum(obj2.optString("patient_num"));
				info.setCarefulNum(obj2.optString("careful_num"));
				info.setAttitudeNum(obj2.optString("attitude_num"));

				info.setName(obj2.optString("name"));
				info.setPractBodies(obj2.optString("pract_bodies"));
				info.setUseNumber(obj2.optString("use_number"));
				info.setLawyerLevel(obj2.optString("lawyer_level"));
				info.setAvatar(obj2.optString("avatar"));

				dataList.add(info);
			}

		} catch (Exception e) {
			// A parse failure is only logged; rows appended before it stay in the list, and a
			// missing "data" object also ends here.
			CommonUtils.logDebug("zixunTest", "e:" + e.getMessage());
		}
	}

}
