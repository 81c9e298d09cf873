/*
 * Shows a list of open orders fetched from the server, lets the lawyer grab one, counts down each
 * order's remaining seconds and polls for newer orders while on duty. Every request goes through
 * the single ApiCallback httpListener, which routes each reply by the request code passed to
 * ApiClient.sendRequest: full list pages, newest-order checks, grab attempts and notices. List
 * replies are merged into dataList by synchronizeddata. updateHandle runs two self-rescheduling
 * loops: a one-second countdown that drops expired orders, and a five-second poll that calls
 * getData2. The flag field gates polling and is switched by the work toggle, and a connectivity
 * receiver resumes or stops polling as the network comes and goes.
 */
package com.dalralio.lawyerapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.OrderListAdapter2;
import com.dalralio.lawyerapp.callback.OrderActionCallback;
import com.dalralio.lawyerapp.callback.SimpleTextCallback;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.model.Order;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.PushRegistrar;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexLawyerQiandan extends Fragment implements OnClickListener {

	private String url = "";
	private String title = "";

	private LinearLayout ll_notify;
	private TextView notice_title;  // 通知标题

	private LinearLayout ll_no_work;
	private RelativeLayout rl_do_work;
	private ImageView iv_work;

	/**
	 * Holds Order objects read directly by the adapter, so every change is followed by
	 * notifyDataSetChanged. The head's start time serves as the after_time cursor for new orders,
	 * and the tail's as the before_time cursor for paging.
	 */
	ArrayList dataList;

	OrderListAdapter2 adapter;
	PullToRefreshListView pull_lv;
	private ListView list;
	/**
	 * True means the next list reply replaces dataList; false means it appends a page. The field
	 * is shared by all list requests, so a reply is handled by its value when the reply arrives,
	 * not when the request was sent.
	 */
	boolean isRefreshDown = true;

	private int rp_limit = 10;  // 步长

	/**
	 * Start time of dataList's first item, recorded after each non-empty list reply. A value of 0
	 * means there is no baseline, and getData2 then falls back to a full load.
	 */
	long firstItemTime = 0;

	LinearLayout loadView;


	/**
	 * True while on duty. It gates polling in onStart, in the network receiver and in the work
	 * toggle, and work_status sends it as 1 or 0.
	 */
	boolean flag = true;

	private ImageView iv_state;

	/**
	 * Set once a selection reply opens the serving screen. While it is set, list replies are
	 * dropped, and onStart clears it again.
	 */
	boolean isServeing = false;

	private Vibrator vibrator;

	public static String TAG = "IndexLawyerQiandan";

	/**
	 * Delay in milliseconds between polls for newer orders.
	 */
	private final int updateTime = 5000;
	/**
	 * Alert mode, cycled 1→2→3→4→1 by iv_state clicks: 1 vibrates and rings, 2 rings, 3 vibrates,
	 * and 4 gives no alert.
	 */
	private int orderRingState = 1;

	/**
	 * Told of each on/off-duty switch. It stays null when the no-argument constructor is used, so
	 * every use is null-checked.
	 */
	private SimpleTextCallback mCallback;

	public IndexLawyerQiandan() {
		super();
	}

	public IndexLawyerQiandan(SimpleTextCallback callback) {
		super();
		this.mCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView must run first because it creates dataList and the adapter, which every later
		// step and reply handler reads.
		View view = inflater.inflate(R.layout.index_lawyer_qiandan, null);
		findView(view);
		GetNotice();
		setNetConnectionReceiver();
        // The empty/loading view stays visible until a list reply reports items.
        loadView.setVisibility(View.VISIBLE);
        getData();
		isPauseQiangdang = false;
		return view;
	}

	/**
	 * Ids of orders grabbed but not yet resolved. The countdown uses it to tell the lawyer when
	 * such an order expires without a selection, and it is cleared on a selection or on going off
	 * duty.
	 */
	HashSet qiangdangIds = new HashSet<String>();

	/**
	 * Static, so it is shared by every instance. While true, list replies are ignored. It is
	 * cleared in onCreateView and onStart.
	 */
	public static boolean isPauseQiangdang = false;


    private OrderActionCallback callback = new OrderActionCallback() {
        @Override
        public void qiangDangClick(String id) {
            CommonUtils.logDebug("ZiXunTest", "抢单：id:" + id);
            qiangDan(id);
        }

        @Override
        public void toBaoJiaClick(int position) {
            // The position comes from the adapter, and dataList can shrink between drawing and the
            // click (for example through the countdown), so out-of-range positions are ignored.
            if (position >= 0 && position < dataList.size()) {
                Order order = (Order) dataList.get(position);
                CommonUtils.logDebug("ZiXunTest", "报价：id:" + order.getOrderName());
                ActivityLauncher.startPriceOrderDetail(getActivity(), order);
            }
        }
    };

	private void findView(View view) {

		iv_state = (ImageView) view.findViewById(R.id.iv_state);
		iv_work = (ImageView) view.findViewById(R.id.iv_work);

		ll_notify = (LinearLayout)view.findViewById(R.id.ll_notify);
		notice_title = (TextView)view.findViewById(R.id.notice_title);
		ll_no_work = (LinearLayout)view.findViewById(R.id.ll_no_work);
		rl_do_work = (RelativeLayout)view.findViewById(R.id.rl_do_work);

		dataList = new ArrayList<Order>();
		adapter = new OrderListAdapter2(getActivity(), dataList, callback);
		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();

		// Both pull directions are enabled: pull-down maps to a full reload and pull-up to the
		// next page in orderOnRefresh.
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LinearLayout)view.findViewById(R.id.loadView);

		ll_notify.setOnClickListener(this);
		iv_state.setOnClickListener(this);
		iv_work.setOnClickListener(this);
	}


	/**
	 * Reports the current duty state to the server. Its reply code is not handled in onComplete;
	 * only the generic ApiUnknownException branch of onError reacts to it.
	 */
	private void work_status(){
		final String METHOD_NAME = "work_status";
		RequestParams params = ApiClient.createParams(METHOD_NAME);
		params.put("token",
				MyApplication.getInstance().getUser().getToken());

		if(flag == true){
			params.put("work_status", 1);  // 在抢单中
		}else{
			params.put("work_status", 0);  // 不在抢单中
		}
		ApiClient.sendRequest("https://app-server.example/api/index.php", 247, params, httpListener);
	}

	// 检查最新数据
	final void getData2(){
		// Without a head time there is nothing to ask "newer than", so a full replace-mode load is
		// done instead.
		if(firstItemTime==0){
			CommonUtils.logDebug("ZiXunTest", "getData2 firstItemTime==0 使用getData()");
			isRefreshDown = true;
			getData();
			return;
		}
		CommonUtils.logDebug("ZiXunTest", "getData2 检查最新数据after_time====" + firstItemTime);

		final String METHOD_NAME = "GetQiangdanOrder";
		RequestParams params = ApiClient.createParams(METHOD_NAME);
		params.put("token",
				MyApplication.getInstance().getUser().getToken());
		// Asks only for orders after the current head. The reply comes back as code 90 and is
		// merged with isCheck true.
		params.put("after_time", firstItemTime);
		Log.d("firstItemTime=", firstItemTime + "");
		ApiClient.sendRequest("https://app-server.example/api/index.php", 90, params, httpListener);
	}

	// 抢单大厅列表/接口GetQiangdanOrder
	final void getData(){

		final String METHOD_NAME = "GetQiangdanOrder";
		RequestParams params = ApiClient.createParams(METHOD_NAME);
		params.put("token",
				MyApplication.getInstance().getUser().getToken());
		// Paging always starts at 0 and moves by time cursor instead. Both branches send the same
		// limit; only pull-up adds before_time, taken from the last item's start time.
		params.put("start", "0");
		if(isRefreshDown){
			params.put("limit", rp_limit);
		}else{
			params.put("limit", rp_limit);
			String lastTime = "0";
			// An empty list has no tail to page from, so the pull ends with a toast and no
			// request.
			if(dataList.size() == 0){
				CommonUtils.showShortToast(getActivity(), getString(R.string.l_no_more_data));
				pull_lv.onRefreshComplete();
				return;
			}

			Order order = (Order)dataList.get(dataList.size()-1);

			long ddd = order.getStartTime();
			// A tail item with start time 0 gives no usable cursor, so paging stops here as well.
			if(ddd == 0){
				CommonUtils.showShortToast(getActivity(), getString(R.string.l_no_more_data));
				pull_lv.onRefreshComplete();
				return;
			}
			lastTime = ddd+"";
			Log.d("lastTime=", lastTime);
			params.put("before_time", ddd);
		}
		ApiClient.sendRequest("https://app-server.example/api/index.php", 75, params, httpListener);
	}

	private OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down also refreshes the notice banner, so one gesture issues two requests.
			isRefreshDown = true;
			getData();
			GetNotice();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			getData();
		}
	};


	/**
	 * 获取通用公告/接口GetNotices
	 */
	final void GetNotice(){
		// The reply comes back as code 110, and only the first entry of data.list is used for the
		// banner.
		final String METHOD_NAME = "GetNotices";
		RequestParams params = ApiClient.createParams(METHOD_NAME);
		params.put("token",
				MyApplication.getInstance().getUser().getToken());
		params.put("type", "2");
		ApiClient.sendRequest("https://app-server.example/api/index.php", 110, params,
				httpListener);
	}


	/**
	 * Keeps url and title for the ll_notify click even when the view is missing. notice_title is
	 * null until findView runs, so the text is only set once the view exists.
	 */
	public void setGongGao(String url, String title){
		this.url = url;
		this.title=title;
		if(notice_title!=null){
			notice_title.setText("【" + title + "】");
		}
	}


	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception e, int what) {
			// A failed list load stops the spinner. In replace mode it also empties the list, so
			// stale orders are not shown as current.
			if (what == 75) {
				pull_lv.onRefreshComplete();
				if(isRefreshDown){
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.setVisibility(View.VISIBLE);
				}

			}else if(what==76){
				CommonUtils.dismissLoadingDialog();
				qiangdangIds.remove(lastQiangdanId);
			}
			// Shows the server's message and stops only the poll loop (message 2,
			// what_updateData). The countdown keeps running.
			if (e instanceof ApiUnknownException) {

				DialogUtils.showMessage(getActivity(), e.getMessage());
				updateHandle.removeMessages(2);
			}
		}

		@Override
		public void onComplete(String datas, int what) {
			// Full loads (75) and newest-order checks (90) share parsing and differ only in the
			// isCheck argument to synchronizeddata.
			if (what == 75||what == 90) {

				if(isServeing||isPauseQiangdang){
					return;
				}

				ArrayList newItems = null;

				boolean hadSelected = false;

				// A parse failure leaves newItems null and hadSelected false. synchronizeddata
				// then ends the pull for a 75 reply and does nothing for a 90 reply.
				try {

					JSONObject responseJson = new JSONObject(datas);
					hadSelected = checkHadbeSelected(responseJson);
					if(!hadSelected){
						newItems = paseQiangdangList(responseJson);
					}

				} catch (Exception e) {
				}

				if(!hadSelected) {

					if (what == 75) {
						synchronizeddata(isRefreshDown, false, newItems);

						// Only a pull-up page with no items reports that there is no more data; an
						// empty replace load just shows loadView.
						if (!isRefreshDown) {
							if (newItems == null || newItems.size() == 0) {
								CommonUtils.showShortToast(getActivity(), "没有更多数据了");
							}
						}

					} else {
						synchronizeddata(isRefreshDown, true, newItems);
					}

					if (dataList.size() == 0) {
						loadView.setVisibility(View.VISIBLE);
					} else {
						loadView.setVisibility(View.GONE);
						// The head's start time becomes the baseline for the next getData2.
						// Starting the countdown here is harmless if it already runs, because
						// sendMessageDetail ignores duplicates.
						firstItemTime = ((Order) dataList.get(0)).getStartTime();
						sendMessageDetail(what_updateTime, 1000);
					}

				}
			}else if(what==76){
				CommonUtils.dismissLoadingDialog();
				SelectItem result = JsonParser.parseResult(datas);
				if(result.isChecked()){
					CommonUtils.showShortToast(getActivity(), "参与抢单成功");
				}else {
					// A rejected grab forgets the id so it is not reported as lost later. The
					// server's text is preferred over the generic failure message.
					qiangdangIds.remove(lastQiangdanId);
					String text = result.getText();
					if(!StringUtils.isEmpty(text)){
						CommonUtils.showShortToast(getActivity(), text);
					}else{
						CommonUtils.showShortToast(getActivity(), "抢单失败");
					}
				}
			}else if(what==110){
				// With no notice entries, setGongGao still runs with empty strings, so the banner
				// shows only the brackets.
				String wUrl = "";
				String title = "";
				try {
					JSONObject jsob = new JSONObject(datas);
					JSONObject data = jsob.optJSONObject("data");
					JSONArray list = data.optJSONArray("list");
					if (list != null && list.length() > 0) {
						JSONObject item = list.optJSONObject(0);
						wUrl = item.optString("url");
						title = item.optString("title");
					}
				} catch (Exception e) {}
				setGongGao(wUrl, title);
			}
		}

		public void onCancel() {
		}
	};

    /**
     * Returns true only when the reply carries code "0015" and its detail parses into an order. In
     * that case list state is reset, polling stops and the serving screen opens, and the caller
     * skips list handling. Any other case returns false, and the reply is treated as a list.
     */
    final boolean checkHadbeSelected(JSONObject jsonObject){
        if (jsonObject == null) {
            return false;
        }
        String code = jsonObject.optString("code");
        if (code != null && code.equals("0015")) {
            // 有人选择了律师
            CommonUtils.logDebug("ZiXunTest", "有人选择了律师");
            Order order = parseLawyerGetChoiceData(jsonObject);


            if (order != null) {
                qiangdangIds.clear();
				dataList.clear();
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				loadView.setVisibility(View.VISIBLE);

                CommonUtils.showShortToast(getActivity(), "抢单成功");
                isServeing = true;

                // Resetting the baseline makes the next getData2 do a full load instead of a
                // newest-only check.
                firstItemTime = 0;
                updateHandle.removeMessages(2);
                ActivityLauncher.startLawyerUserServeing(getActivity(), order, 1, 68);

                return true;
            }
        }
        return false;
    }

	/**
	 * 解析用户选择律师后的订单详情
	 */
	private Order parseLawyerGetChoiceData(JSONObject jsonObject) {
		// JSON解析
		JSONObject data = jsonObject.optJSONObject("data");
		// In this reply data.list is an object holding a detail object, not the array used by list
		// replies.
		JSONObject choseJson = data.optJSONObject("list");
		// 判断JSON对象，保证跳转安全
		JSONObject detailJson = choseJson.optJSONObject("detail");
		if (detailJson == null) {
			return null;
		}
		Order order = new Order();
		// Order's setters carry these values: id goes to orderName, order_no to cancelReason and
		// advice_type to serial. Both parsers use the same mapping.
		order.setOrderName(detailJson.optString("id"));
		order.setCancelReason(detailJson.optString("order_no"));

		int adviceType = detailJson.optInt("advice_type");

		order.setSerial(adviceType);

		// Only advice types 1 and 3 yield an order. Any other type returns null, so
		// checkHadbeSelected returns false.
		switch (adviceType) {
			case 1: {
				order.setDeadline(detailJson.optString("lang"));
				order.setArea(detailJson.optString("law_type"));
				order.setAddress(detailJson.optString("uid"));
				order.setPrice(detailJson.optDouble("basic_money"));
				order.setFee(detailJson.optDouble("reward_money"));

				int is_pay_another = detailJson.optInt("is_pay_another");

				// When is_pay_another is 1, customer and phone are blanked and another_phone goes
				// to city. Otherwise user_info's realname, avatar and mobile fill customer, phone
				// and city.
				if (is_pay_another == 1) {
					order.setCustomer("");
					order.setPhone("");
					order.setCity(detailJson.optString("another_phone"));
				} else {
					JSONObject inJson = detailJson.optJSONObject("user_info");
					if (inJson != null) {
						order.setCustomer(inJson.optString("realname"));
						order.setPhone(inJson.optString("avatar"));
						order.setCity(inJson.optString("mobile"));
					}
				}

				return order;

			}
			case 3: {
				order.setAddress(detailJson.optString("uid"));
				order.setNote(detailJson.optString("thirdname"));

				order.setPrice(detailJson.optDouble("basic_money"));
				order.setFee(detailJson.optDouble("reward_money"));

				JSONObject inJson = detailJson.optJSONObject("user_info");
				if (inJson != null) {
					order.setCustomer(inJson.optString("realname"));
					order.setPhone(inJson.optString("avatar"));
					order.setCity(inJson.optString("mobile"));
				}

				return order;
			}
			default:
				break;
		}
		return null;
	}

	/**
	 * Returns the grab window in seconds: 300 for types 1 and 3, 43200 for type 2, and 0 for
	 * anything else.
	 */
	private long getTotalTime(int adviceType) {
		long totalTime = 0;
		switch (adviceType) {
			case 1:
			case 3:
				// 5分钟
				totalTime = 60 * 5;
				break;
			case 2:
				// 12小时
				totalTime = 60 * 60 * 12;
				break;
			default:
				totalTime = 0;
				break;
		}

		return totalTime;
	}

	final ArrayList paseQiangdangList(JSONObject jsonObject) {

		if (jsonObject == null) {
			return null;
		}

		ArrayList newItems = new ArrayList<Order>();
		JSONObject dataJson = jsonObject.optJSONObject("data");

		JSONArray jsonArray = dataJson.optJSONArray("list");

		// An empty or missing list gives an empty list, not null. A replace-mode load then clears
		// dataList instead of only ending the pull.
		if (jsonArray == null || !(jsonArray.length() > 0)) {
			return newItems;
		}

		for(int i=0; i<jsonArray.length(); i++){
			Order order = new Order();
			JSONObject jsonObject2 = jsonArray.optJSONObject(i);
			order.setOrderName(jsonObject2.optString("id"));
			order.setCancelReason(jsonObject2.optString("order_no"));
			order.setStartTime(jsonObject2.optLong("dateline"));
			int adviceType = jsonObject2.optInt("advice_type");
			order.setSerial(adviceType);

			long sercive_time = jsonObject2.optLong("sercive_time");
			long totalTime = getTotalTime(adviceType);
			// Remaining seconds equal the window minus elapsed seconds. For example, type 1 with
			// sercive_time 120 gives 300 − 120 = 180, which the countdown then lowers by one each
			// second.
			long leftTime = totalTime - sercive_time;

			order.setUpdateTime(leftTime);
			// Expired orders are skipped, and later entries are still checked. An unknown
			// advice_type has a window of 0, so it is also skipped unless sercive_time is negative.
			if(order.getUpdateTime()<=0){
				continue;// 遇到已过期的数据，跳过
			}

			boolean isValid = false;

			// isValid only becomes true for types 1, 2 and 3, so other types are dropped. Type 2
			// is also dropped when service_type falls outside 1–5.
			switch (adviceType) {
				case 1: {
					isValid = true;
					order.setDeadline(jsonObject2.optString("lang"));
					order.setArea(jsonObject2.optString("law_type"));
					order.setAddress(jsonObject2.optString("uid"));
					order.setPrice(jsonObject2.optDouble("basic_money"));
					order.setFee(jsonObject2.optDouble("reward_money"));
					break;
				}
				case 2: {

					order.setProgress(jsonObject2.optInt("service_type"));
					order.setPayStatus(jsonObject2.optInt("grab_status"));

					if (order.getProgress() < 1 || order.getProgress() > 5) {
						// 过滤类型
						break;
					}


					// Builds the labelled summary lines shown for a type 2 order, with field sets
					// chosen by service_type. A missing detail object leaves the list empty but
					// still keeps the order.
					List<String> contents = new ArrayList<String>();
					JSONObject detailJson = jsonObject2.optJSONObject("detail");
					if (detailJson != null) {

						if (order.getProgress() == 1) {

							contents.add("咨询领域："+ LabelUtils.getLegalFieldName(detailJson.optInt("side")));
							contents.add("见面地点："+detailJson.optString("meet_area"));
							contents.add("见面时间："+detailJson.optString("meet_time"));
							contents.add("预计服务时长："+detailJson.optString("service_time")+"小时");
							contents.add("咨询事项概述："+detailJson.optString("outline"));

						} else if (order.getProgress() == 2) {

							contents.add("贵公司名称："+detailJson.optString("company"));
							contents.add("谈判目标："+ LabelUtils.getContractTypeName(detailJson.optInt("aims")));
							contents.add("服务内容："+LabelUtils.getConsultTypeName(detailJson.optInt("ser_cont")));
							contents.add("谈判地点："+detailJson.optString("talks_area"));
							contents.add("谈判日期："+detailJson.optString("talks_time"));
							contents.add("预计时长："+detailJson.optString("service_time")+"小时");

						} else if (order.getProgress() == 3) {

							contents.add("委托方信息："+ LabelUtils.getClientTypeName(detailJson.optInt("entrust_type")));
							contents.add("法律领域：" + LabelUtils.getCategoryName(detailJson.optInt("law_type")));
							contents.add("合同是否涉及价款：" + LabelUtils.getYesNoText(detailJson.optInt("is_price")));
							contents.add("交付时间："+detailJson.optString("transfer"));
							contents.add("文书用途："+detailJson.optString("uses"));

						} else if (order.getProgress() == 4) {

							contents.add("法律领域：" + LabelUtils.getCategoryName(detailJson.optInt("law_type")));
							contents.add("当事方信息：" + LabelUtils.getClientTypeName(detailJson.optInt("entrust_type")));
							contents.add("审核目的："+LabelUtils.getRiskTagNames(detailJson.optString("review")));
							contents.add("交付时间："+detailJson.optString("transfer"));
							contents.add("文书用途："+detailJson.optString("uses"));

						} else if (order.getProgress() == 5) {

							contents.add("法律领域："+LabelUtils.getCategoryName(detailJson.optInt("law_type")));
							contents.add("当事方信息："+LabelUtils.getClientTypeName(detailJson.optInt("entrust_type")));
							contents.add("交付时间："+detailJson.optString("transfer"));
							contents.add("事件概述："+detailJson.optString("outline"));

						}

					}

					order.setItems(contents);

					isValid = true;

					break;
				}
				case 3: {

					isValid = true;

					order.setCustomer(jsonObject2.optString("username"));
					order.setAddress(jsonObject2.optString("uid"));
					order.setNote(jsonObject2.optString("thirdname"));
					order.setPrice(jsonObject2.optDouble("basic_money"));
					order.setFee(jsonObject2.optDouble("reward_money"));
					break;
				}
				default:
					break;
			}
			if(isValid) {
				newItems.add(order);
			}
		}

		return newItems;
	}


	private String lastQiangdanId;

	final void qiangDan(String orderId){

		// The id is recorded before the request, so the countdown can tell the lawyer when this
		// order expires without a selection.
		// Only an id not held before is forgotten again when this grab fails.
		lastQiangdanId = qiangdangIds.add(orderId) ? orderId : null;

		CommonUtils.showLoadingDialog(getActivity(), "请稍后...");
		final String METHOD_NAME = "qiangDan";
		RequestParams params = ApiClient.createParams(METHOD_NAME);
		params.put("token",
				MyApplication.getInstance().getUser().getToken());
		// advice_type is sent as "1" for every grab. The reply comes back as code 76.
		params.put("advice_type","1");
		params.put("id",orderId);

		ApiClient.sendRequest("https://app-server.example/api/index.php", 76, params, httpListener);

	}

	/**
	 * At most one message of each kind is ever queued. For example, every list reply asks for a
	 * countdown tick in 1000 ms, but while a tick is pending the request is ignored, so the
	 * countdown keeps a steady one-second pace.
	 */
	final void sendMessageDetail(int what_updateTime, int delayTime){
		if(updateHandle.hasMessages(what_updateTime)){
			return;
		}
		updateHandle.sendEmptyMessageDelayed(what_updateTime, delayTime);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered once and nulled, so a later call does not unregister it
		// again.
		if(connectionReceiver!=null) {
			getActivity().unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		// Both loops are stopped (2 is the poll, 1 the countdown), so the handler no longer
		// touches this fragment's views.
		updateHandle.removeMessages(2);
		updateHandle.removeMessages(1);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume triggers a full replace-mode reload.
		isRefreshDown = true;
		getData();

	}

	@Override
	public void onStart() {
		super.onStart();

		// Clearing these resumes list handling when returning, for example from the serving
		// screen.
		isServeing = false;
		isPauseQiangdang = false;

		if(flag==true) {

			if(dataList.size() == 0){
				loadView.setVisibility(View.VISIBLE);
				getData();
			}

			// Polling only starts while on duty, and the duplicate guard keeps a repeated onStart
			// from queuing a second poll.
			sendMessageDetail(what_updateData, updateTime);


		}

		work_status();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_notify: {
			ActivityLauncher.startMyWeb(getActivity(), url, title, true);
			break;
		}
		case R.id.iv_state: {
			// Wraps from 4 back to 1. For example, three clicks from state 2 give 3, 4 and then 1.
			if (orderRingState == 4) {
				orderRingState = 1;
			} else {
				orderRingState = orderRingState + 1;
			}
			setRingImg();
			break;
		}
		case R.id.iv_work:
			// Going on duty shows the list, reloads it and starts polling.
			if (flag == false) {
				ll_no_work.setVisibility(View.GONE);
				rl_do_work.setVisibility(View.VISIBLE);
				iv_work.setBackgroundResource(R.drawable.piangdan_icon_ahangban);
				flag = true;
				if (mCallback != null) {
					mCallback.setSimpleText(flag);
				}
				loadView.setVisibility(View.VISIBLE);

				getData();
				sendMessageDetail(what_updateData, updateTime);
			} else {

				// Going off duty stops both loops and drops the list and grabbed ids, so no expiry
				// toasts can follow.
				ll_no_work.setVisibility(View.VISIBLE);
				rl_do_work.setVisibility(View.GONE);
				iv_work.setBackgroundResource(R.drawable.piangdan_icon_xiaban);
				flag = false;
				if (mCallback != null) {
					mCallback.setSimpleText(flag);
				}

				updateHandle.removeMessages(what_updateTime);
				updateHandle.removeMessages(what_updateData);

				dataList.clear();
				adapter.notifyDataSetChanged();
				loadView.setVisibility(View.VISIBLE);

				qiangdangIds.clear();


			}
			
			// Each toggle reports the new duty state to the server.
			work_status();
			
			break;
		default:
			break;
		}

	}

	
	private BroadcastReceiver connectionReceiver;
	
	private void setNetConnectionReceiver() {
		// Only one receiver is registered per instance, even if this is called again.
		if (connectionReceiver != null) {
			return;
		}
		connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				CommonUtils.logDebug("ZiXunTest", "NetConnectionReceiver");
				// On reconnect while on duty, newer orders are checked and polling resumes. On
				// loss, only polling stops; the local countdown continues.
				if(CommonUtils.isNetworkConnected()){

					if(flag==true){
						getData2();
						sendMessageDetail(what_updateData, updateTime);
					}

				}else{
					updateHandle.removeMessages(what_updateData);
				}
			
			}
		};
		//注册监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(connectionReceiver, filter); 
	}
	/**
	 * 设置提醒状态图标
	 */
	private void setRingImg() {
		if (orderRingState == 1) {
			iv_state.setImageResource(R.drawable.piangdan_icon_xlzd);
		} else if (orderRingState == 2) {
			iv_state.setImageResource(R.drawable.piangdan_icon_shenguyin);
		} else if (orderRingState == 3) {
			iv_state.setImageResource(R.drawable.piangdan_icon_zhendong);
		} else {
			iv_state.setImageResource(R.drawable.piangdan_icon_jingyin);
		}
	}

	private void zhengdong() {
		// Fetched once and kept, so onDestroy can cancel a running pattern.
		if (vibrator == null) {
			vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		}
		long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1);           // -1：代表不重复震动
	}

	/**
	 * With isCheck true, a newest-only reply is merged at the top and the lawyer is alerted. With
	 * isCheck false, dataList is replaced (isDataDown) or a page is appended.
	 */
	final synchronized void synchronizeddata(boolean isDataDown, boolean isCheck, List newItems) {
		CommonUtils.logDebug("ZiXunTest", isDataDown + "");
		CommonUtils.logDebug("ZiXunTest", isCheck + "");

		boolean hadNew = false;
		boolean needLast = true;

		if (isCheck) {
			// 检测最新数据
			if (newItems == null) {
				return;
			}

			// With an empty list the baseline is 0, so every returned order counts as new.
			long firsttime = 0;
			if (dataList.size() > 0) {
				firsttime = ((Order) dataList.get(0)).getStartTime();
			}

			int insertIndex = 0;
			for (int i = 0; i < newItems.size(); i++) {
				Order order = (Order) newItems.get(i);
				// Only orders newer than the head are inserted at the top, keeping the order in
				// which they were returned.
				if (order.getStartTime() > firsttime) {
					dataList.add(insertIndex++, order);
					hadNew = true;
				} else {
					// An item equal to the head shows the reply overlaps the current list. For
					// example, with head 1000 and reply times 1200, 1100, 1000, two items are
					// inserted and no reload follows. A reply of just 1200 leaves needLast true
					// and triggers a reload.
					if (order.getStartTime() == firsttime) {
						needLast = false;
					}
				}
			}

			// 未找到与当前第一条相同的数据时重新加载列表
			// While a pull is pending its own reply is due, so the reload waits for a later poll.
			if (needLast && !pull_lv.isRefreshing()) {
				isRefreshDown = true;
				getData();
			}

			// One alert per reply that added items, chosen by orderRingState. State 4 stays
			// silent.
			if(hadNew) {
				CommonUtils.logDebug("ZiXunTest", "有新数据："+newItems.size());
				adapter.notifyDataSetChanged();
				// 增加新单之后提示
				if (orderRingState == 1) {
					// 震声
					zhengdong();
					PushRegistrar.playRingtone(getActivity(), 2);
				} else if (orderRingState == 2) {
					// 声音
					PushRegistrar.playRingtone(getActivity(), 2);
				} else if (orderRingState == 3) {
					// 震动
					zhengdong();
				}
			}

		} else {

			// A null list (parse failure) only ends the pull and leaves dataList as it was.
			if (newItems == null) {
				pull_lv.onRefreshComplete();
				return;
			}

			// 显示数据列表
			if (isDataDown) {
				// 下拉刷新
				dataList.clear();
				dataList.addAll(newItems);
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
			} else {
				// 翻页
				dataList.addAll(newItems);
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
			}
		}

	}

	/**
	 * Message codes for updateHandle. The literal 1 and 2 passed to removeMessages elsewhere are
	 * these same codes.
	 */
	private final int what_updateTime = 1;
	private final int what_updateData = 2;

	Handler updateHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what==what_updateTime){

				// An empty list ends the countdown without rescheduling. The next non-empty list
				// reply restarts it.
				if(dataList.size()==0){
					// 剩余时间都消失了，不再刷新
					return;
				}

				// An explicit Iterator lets expired orders be removed during the pass.
				Iterator items = dataList.iterator();
				while (items.hasNext()) {
					Order tmp = (Order) items.next();
					long time = tmp.getUpdateTime();
					time--;
					// An order showing 1 second drops to 0 here and is removed. If the lawyer had
					// grabbed it, the id is forgotten and a toast says the user chose someone
					// else.
					if (time <= 0) {
						if (qiangdangIds.contains(tmp.getOrderName())) {
							qiangdangIds.remove(tmp.getOrderName());
							CommonUtils.showShortToast(getActivity(), "有多位律师抢单，咨询用户没选择你，请继续努力");
						}
						// 无效数据移除 剩余时间为0
						items.remove();
					} else {
						tmp.setUpdateTime(time);
					}
				}

				adapter.notifyDataSetChanged();

				if(dataList.size()==0){
					// 剩余时间都消失了，不再刷新
					loadView.setVisibility(View.VISIBLE);
				}else{
					loadView.setVisibility(View.GONE);
				}

				sendMessageDetail(what_updateTime, 1000);

			}else if(msg.what==what_updateData){
				// 检测最新数据
				if (!pull_lv.isRefreshing()) {
					isRefreshDown = true;
				}
				getData2();

				sendMessageDetail(what_updateData, updateTime);

			}
		}
	};
}
