/*
 * Shows the signed-in user's signatures in a paged pull-to-refresh list and lets them add a
 * signature, delete one or pick the default. All three server requests reply to the single
 * httpListener, which tells them apart by request code: 2 loads a page, 38 deletes and 39 sets the
 * default. Row buttons in the adapter store the row in optionIndex and open a bottom popup; that
 * popup's confirm button runs a ViewClickCallback, which sends the request. Each popup is built on
 * first use and reused after that. The list keeps itself with a default: if a load leaves exactly
 * one non-default row, or the default row is deleted while rows remain, the first row is sent as
 * the new default.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.SignAdapter;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.SignItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.callback.AddressActionCallback;
import com.dalralio.lawyerapp.callback.ViewClickCallback;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.BottomPopup;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class SignActivity extends BaseActivity {
	private LinearLayout parent;
	TopBarView top_view;
	LoadTipView loadView;
	private TextView new_sign;
	private ListView list;
	PullToRefreshListView pull_lv;
	SignAdapter adapter;
	/**
	 * Raw list of SignItem rows. The adapter is given this same list, so every change here must be
	 * followed by notifyDataSetChanged to show up.
	 */
	ArrayList dataList;
	/**
	 * True when the last list request was a pull-down, so its reply replaces the rows. False for a
	 * pull-up, so its reply is appended. Both onComplete and onError read it for code 2.
	 */
	boolean isRefreshDown = true;
	/**
	 * Paging offset sent as "start". It is reset to 0 on refresh and set to the current row count
	 * on load-more. For example, with 20 rows held, the next request asks for start=20, limit=10.
	 */
	int rp_start = 0;
	private int rp_limit = 10;
	BottomPopup signWayDialog, signDefaultDialog,signDeleteDialog;
	/**
	 * Row chosen for the pending popup action. At -1, both confirm callbacks do nothing.
	 */
	int optionIndex=-1;
	/**
	 * Kept by reference so the code-38 reply can find the row with indexOf, rather than trusting a
	 * position that may have shifted.
	 */
	SignItem deletingItem;
	String defaultId;

	/**
	 * The popup is inflated and wired only when signWayDialog is null; later calls just show it
	 * again. Every option dismisses it after acting.
	 */
	final void SelectSignWay() {
		if (signWayDialog == null) {
			LinearLayout signWayContentView = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.popup_sign_create_way, null);
			TextView sign_pohto = (TextView) signWayContentView
					.findViewById(R.id.tv_sign_photo);
			TextView sign_draw = (TextView) signWayContentView
					.findViewById(R.id.tv_sign_draw);
			TextView sign_templet = (TextView) signWayContentView
					.findViewById(R.id.tv_sign_templet);
			TextView tv_cancel = (TextView) signWayContentView
					.findViewById(R.id.tv_cancel);
			sign_pohto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.showShortToast(SignActivity.this, "暂未完善");
					if (signWayDialog != null) {
						signWayDialog.dismiss();
					}
				}
			});
			sign_draw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到手写签名页面
					ActivityLauncher.startSignDraw(SignActivity.this,61);
					if (signWayDialog != null) {
						signWayDialog.dismiss();
					}
				}
			});
			sign_templet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//先去判断，用户名是否存在，不存在，提示去设置用户名，存在，再去进行相应操作
					if(MyApplication.getInstance().getUser().getName().length()==0){
						CommonUtils.showShortToast(SignActivity.this, "请先去设置您的姓名");
					}else {
						ActivityLauncher.startSignTemplate(SignActivity.this,61);
					}

					if (signWayDialog != null) {
						signWayDialog.dismiss();
					}
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (signWayDialog != null) {
						signWayDialog.dismiss();
					}
				}
			});
			signWayDialog = new BottomPopup(SignActivity.this, loadView,
					signWayContentView);
		}
		signWayDialog.showPopup();
	}
	/**
	 * The delete layout reuses the tv_check_sign_default id for its confirm button. The callback
	 * runs before the popup is dismissed.
	 */
	final void SelectSignDelete() {
		if (signDeleteDialog == null) {
			LinearLayout signWayContentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_sign_delete, null);
			TextView popup_default_sign = (TextView) signWayContentView
					.findViewById(R.id.tv_check_sign_default);
			TextView tv_cancel = (TextView) signWayContentView.findViewById(R.id.tv_cancel);
			popup_default_sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popDeleteCallback!=null){
						popDeleteCallback.viewOnClick();
					}
					if(signDeleteDialog!=null){
						signDeleteDialog.dismiss();
					}

				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (signDeleteDialog != null) {
						signDeleteDialog.dismiss();
					}
				}
			});
			signDeleteDialog = new BottomPopup(SignActivity.this, loadView,
					signWayContentView);
		}
		signDeleteDialog.showPopup();
	}

	/**
	 * Same lazy build-and-reuse pattern as the delete popup. Confirming sends a set-default
	 * request for the row in optionIndex.
	 */
	final void SelectSignDefault() {
		if (signDefaultDialog == null) {
			LinearLayout signWayContentView = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.popup_sign_check_default, null);
			TextView popup_default_sign = (TextView) signWayContentView
					.findViewById(R.id.tv_check_sign_default);
			TextView tv_cancel = (TextView) signWayContentView
					.findViewById(R.id.tv_cancel);
			popup_default_sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popSetDefaultCallback!=null){
						popSetDefaultCallback.viewOnClick();
					}
					if (signDefaultDialog!=null) {
						signDefaultDialog.dismiss();
					}
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (signDefaultDialog != null) {
						signDefaultDialog.dismiss();
					}
				}
			});
			signDefaultDialog = new BottomPopup(SignActivity.this, loadView,
					signWayContentView);
		}
		signDefaultDialog.showPopup();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//创建成功后，刷新界面
		if(requestCode==61 && resultCode==100){
			pull_lv.setRefreshing();
			orderOnRefresh.onPullDownToRefresh(pull_lv);
		}
	}

	/**
	 * Reply arrives as code 2; isRefreshDown and rp_start must already be set by the caller.
	 */
	final void getData() {
		RequestParams params = ApiClient.createParams("getSignList");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://api.example/index.php", 2, params, httpListener);
	}
	/**
	 * do_type "3" sets the default. The reply comes back as code 39 and marks the row whose id is
	 * held in defaultId.
	 */
	final void getSignDafault(String type,String img_id,String id) {
		// Stored before sending, because the code-39 reply carries only success or failure and
		// needs this id to mark the row.
		defaultId = id;
		RequestParams params = ApiClient.createParams("GetSign");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("do_type", "3");
		params.put("type", type);
		params.put("img_id", img_id);
		params.put("id", id);
		ApiClient.sendRequest("https://api.example/index.php", 39, params, httpListener);
	}
	/**
	 * do_type "2" deletes. The reply comes back as code 38 and removes the row held in deletingItem.
	 */
	final void getSignDelete(String type,String img_id,String id) {
		// Unlike set-default, this keeps no state itself; callers set deletingItem first so the
		// code-38 reply can find the row.
		RequestParams params = ApiClient.createParams("GetSign");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("do_type", "2");
		params.put("type", type);
		params.put("img_id", img_id);
		params.put("id", id);
		ApiClient.sendRequest("https://api.example/index.php", 38, params, httpListener);
	}

	private void initView() {
		parent = (LinearLayout) findViewById(R.id.ll_parent);
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.my_sign));
		top_view.getIv_left().setVisibility(View.VISIBLE);
		top_view.getIv_left().setOnClickListener(viewClick);
		// Created before the adapter so both share one list instance.
		dataList = new ArrayList();
		adapter = new SignAdapter(this, dataList,mySignListCallback);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		// Header is added before setAdapter, which older Android ListView versions require.
		list.addHeaderView(initHeader());
		list.setDividerHeight(10);
		// BOTH enables pull-down for refresh and pull-up for load-more, which are routed to
		// orderOnRefresh.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		list.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		// The tip view is tied to pull_lv so an empty or failed list can still be pulled to
		// refresh.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}


	public View initHeader() {
		View mHeaderView = View.inflate(this, R.layout.sign_list_header, null);
		new_sign = (TextView) mHeaderView.findViewById(R.id.tv_new_sign);
		new_sign.setOnClickListener(viewClick);
		return mHeaderView;
	}

	/**
	 * Stores the row position before showing the confirmation. The confirmed action reads
	 * optionIndex.
	 */
	private AddressActionCallback mySignListCallback = new AddressActionCallback() {
		@Override
		public void deleteItem(int position) {
			optionIndex = position;
			SelectSignDelete();
		}

		@Override
		public void setDefault(int position) {
			optionIndex = position;
			SelectSignDefault();
		}
	};
	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back arrow is matched by its runtime id first; other clicks are dispatched by
			// resource id.
			if (v.getId() == top_view.getIv_left().getId()) {
				finishActivity();
			} else {
				switch (v.getId()) {
					case R.id.tv_new_sign:
						SelectSignWay();
						break;
				}
			}
		}
	};

	/**
	 * 删除签名或设置默认签名
	 */
	ViewClickCallback popDeleteCallback=new ViewClickCallback() {
		@Override
		public void viewOnClick() {
			// Reads dataList at the stored position, so the list must not have shrunk below
			// optionIndex since the popup opened.
			if(optionIndex!=-1){
				SignItem item = (SignItem) dataList.get(optionIndex);
//				删除
				deletingItem = item;
				getSignDelete(item.getType(),item.getImgId(),item.getId());
			}
		}
	};
	ViewClickCallback popSetDefaultCallback=new ViewClickCallback() {
		@Override
		public void viewOnClick() {
			if(optionIndex!=-1){
				SignItem item = (SignItem) dataList.get(optionIndex);
//				设置默认
				getSignDafault(item.getType(),item.getImgId(),item.getId());
			}
		}
	};
	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			CommonUtils.logDebug("onPullDownToRefresh++", dataList.size()+"");
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			CommonUtils.logDebug("onPullUpToRefresh++", dataList.size()+"");
			isRefreshDown = false;
			// Offset equals rows already held, so each page continues where the last ended.
			rp_start = dataList.size();
			getData();
		}
	};

	// 创建消息处理器对象
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode == 2) {
				// Clearing only on pull-down means a failed-empty pull-up keeps the rows already
				// shown.
				if (isRefreshDown)
					dataList.clear();
				List temp = JsonParser.parseImageInfos(result);
				if (temp != null && temp.size() > 0) {
					dataList.addAll(temp);
				} else {
					// An empty page on pull-up means the end of the list. An empty page on
					// pull-down instead falls through to the empty message below.
					if (!isRefreshDown)
						CommonUtils.showShortToast(SignActivity.this,getString(R.string.l_no_more_data));
				}
				// Example: a load returns one row with isDefault "0"; optionIndex becomes 0, a
				// set-default request goes out, and its code-39 reply marks that row "1".
				if(1==dataList.size() && !((SignItem)dataList.get(0)).getIsDefault().equals("1")){//只有一个签名且不是默认签名时，将其设为默认
					SignItem item = (SignItem) dataList.get(0);
					optionIndex=0;
					getSignDafault(item.getType(),item.getImgId(),item.getId());
					CommonUtils.logDebug("MY++++","没有，22222222");
				}
				adapter.notifyDataSetChanged();
				// Stops the pull indicator for both directions before the empty state is chosen.
				pull_lv.onRefreshComplete();
				if (dataList.size() == 0) {
					loadView.showMessage(getString(R.string.no_detail));
				} else {
					loadView.hide();
				}
			}else if (requestCode == 38) {//删除
				SelectItem item = JsonParser.parseResult(result);
				if (item.isChecked()) {
					int deleteIndex = dataList.indexOf(deletingItem);
					if(deleteIndex!=-1){
						// Deleting the default row promotes the first remaining row with a new
						// set-default request. If no rows remain, nothing is sent.
						if(((SignItem)dataList.get(deleteIndex)).getIsDefault().equals("1")){
							dataList.remove(deleteIndex);
							adapter.notifyDataSetChanged();
							if(dataList.size()!=0){//设置该签名为默认签名
								SignItem item1 = (SignItem) dataList.get(0);
								optionIndex=0;
								getSignDafault(item1.getType(),item1.getImgId(),item1.getId());
							}
						}else {
							// A non-default delete only removes the row; the current default stays
							// as it is.
							dataList.remove(deleteIndex);
							adapter.notifyDataSetChanged();
						}
					}

				} else {
					String text = item.getText();
					// The server text is shown when present; otherwise a fixed failure message is
					// shown.
					if (StringUtils.isEmpty(text)) {
						CommonUtils.showShortToast(SignActivity.this, "删除签名失败");
					} else {
						CommonUtils.showShortToast(SignActivity.this, text);
					}
				}
			}else if (requestCode == 39) {//设置为默认
				SelectItem item = JsonParser.parseResult(result);
				if (item.isChecked()) {
					// Marks only the row whose id was sent "1" and every other row "0", so at most
					// one row shows as default.
					if(defaultId!=null){
						//设置默认状态
						for(int i=0;i<dataList.size();i++){
							// Example: rows with ids a, b, c and defaultId b end as b "1", a "0",
							// c "0".
							if(defaultId.equals(((SignItem)dataList.get(i)).getId())){
								((SignItem)dataList.get(i)).setIsDefault("1");
							}else {
								((SignItem)dataList.get(i)).setIsDefault("0");
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					String text = item.getText();
					if (StringUtils.isEmpty(text)) {
						CommonUtils.showShortToast(SignActivity.this, "设置默认签名失败");
					} else {
						CommonUtils.showShortToast(SignActivity.this, text);
					}
				}
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			// List failure: a pull-down clears the rows and shows the failed state; a pull-up
			// keeps existing rows and only stops the indicator.
			if (requestCode == 2) {
				pull_lv.onRefreshComplete();
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			// These messages apply to every request code, including delete and set-default
			// failures.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(SignActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(SignActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(SignActivity.this,
						getString(R.string.link_fall));
			}
		}

		public void onCancel() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first, because it assigns loadView and pull_lv, which showLoading and
		// the code-2 reply use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		initView();
		loadView.showLoading();
		getData();
	}
}
