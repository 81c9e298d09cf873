/*
 * Shows the user's service notices as a paged list with pull-down and pull-up refresh, and opens a
 * different screen for a tapped notice depending on its mode. onCreateView and onResume each ask
 * for a page through getMyServeData, and the two pull gestures do the same. Before each request,
 * isRefreshDown2 and rp_start2 are set to choose between replacing the list and appending the next
 * page. httpListener receives every reply and tells them apart by the request code: 19 for the
 * list and 123 for the viewed report that setLooked sends after each tap.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.MyServeAdapter;
import com.dalralio.lawyerapp.model.CaseDocument;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的服务-通知
 */

public class CenterInfoFragment extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, and
	 * notifyDataSetChanged then redraws the rows.
	 */
	ArrayList dataList2;
	
	PullToRefreshListView pull_lv2;
	private ListView list2;
	LoadTipView loadView2;
	
	MyServeAdapter adapter;
	/**
	 * True means the next list reply replaces the current rows (first load, pull-down, resume);
	 * false means it is appended as the next page.
	 */
	boolean isRefreshDown2 = true;
	/**
	 * Sent as "start": 0 for a fresh load, or the current row count for the next page. For
	 * example, with 20 rows loaded a pull-up asks for start 20, limit 20.
	 */
	int rp_start2 = 0;
	private int rp_limit2 = 20;

	/**
	 * Sends the list request using whatever offset and mode the caller has just set. Its reply
	 * arrives in httpListener.
	 */
	final void getMyServeData()
	{
		RequestParams params = ApiClient.createParams("GetMyServeInfoList");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		
		params.put("start", rp_start2);
		params.put("limit", rp_limit2);
		
		// httpListener compares statusCode with this 19 to recognise a list reply.
		ApiClient.sendRequest("https://api.service.example/serviceapi/app/index.php", 19, params, httpListener);
	}

	/**
	 * Must run before any request, since the callbacks use pull_lv2, adapter and loadView2.
	 */
	private void initView(View view)
	{
		dataList2 = new ArrayList();
		adapter = new MyServeAdapter(getActivity(), dataList2);

		pull_lv2 = (PullToRefreshListView) view.findViewById(R.id.pull_lv2);
		list2 = pull_lv2.getRefreshableView();
		list2.setDividerHeight(10);
		// BOTH turns on pull-down, which reloads, and pull-up, which fetches the next page.
		pull_lv2.setMode(Mode.BOTH);
		list2.setAdapter(adapter);
		list2.setOnItemClickListener(this);
		pull_lv2.setOnRefreshListener(orderOnRefresh);
		
		loadView2 = (LoadTipView) view.findViewById(R.id.loadView2);
		// With no data the tip view offers pull-to-refresh rather than a reload button.
		loadView2.setCanLoadAgain(false);
		loadView2.setEmptyCanPullRefresh(true);
		loadView2.setRelevanceView(pull_lv2);
	}

	/**
	 * Reports a notice as viewed, with type "3". onComplete acts only on code 19, so a successful
	 * reply to this code-123 request changes nothing here, while a failure still reaches onError's
	 * toast.
	 */
	private void setLooked(String id)
	{
		RequestParams params = ApiClient.createParams("Looked");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		params.put("id", id);
		params.put("type", "3");
		
		ApiClient.sendRequest("https://api.service.example/serviceapi/app/index.php", 123, params, httpListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_serve2, null);
		initView(view);
		// The loading tip stays up until onComplete hides it or replaces it with a message, or
		// onError shows the failure view.
		loadView2.showLoading();
		getMyServeData();
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long positionID) {
		
		// The click id, cast to int, is used directly as the index into dataList2.
		CaseDocument caseDocument = (CaseDocument)dataList2.get((int)positionID);
		// Mode 2 opens the contract detail, mode 3 a supplementary payment, and mode 4 a finished
		// order. Any other mode opens nothing but is still reported as viewed below.
		switch(caseDocument.getMode()){
		case 2:
			ActivityLauncher.startContractDetail(getActivity(), caseDocument.getUrl(), 64);
			break;
		case 3://supplement
			// Only page index 2 opens the payment screen. Any other value shows a toast with the
			// status name from LabelUtils.
			if(caseDocument.getPageIndex() == 2){
				HashMap<String, String> map = new HashMap<String, String>();
				// The amounts for the payment screen come from the longitude and latitude getters,
				// and the discount is fixed at "0".
				map.put("amount", caseDocument.getLongitude() + "");
				map.put("real_amount", caseDocument.getLatitude() + "");
				map.put("youhuiprice", "0");
				map.put("pay_orderno", caseDocument.getRemark());
				map.put("orderid", caseDocument.getUrl());
				ActivityLauncher.startLawyerPayLack(getActivity(), 2, map);
			}else{
				CommonUtils.showShortToast(getActivity(), "订单状态：" + LabelUtils.getPayStatusName(caseDocument.getPageIndex(), -1));
			}
			break;
		case 4:
			int pageCount = caseDocument.getPageCount();
			// pageCount 1, 2 and 3 pick the three finished-order screens; other values open
			// nothing.
			if(pageCount == 1){
				ActivityLauncher.startOrderDetailZiXunFinish(getActivity(), caseDocument.getUrl());
			}else if(pageCount == 2){
				ActivityLauncher.startOrderDetailWeiTuoFinish(getActivity(), caseDocument.getUrl());
			}else if(pageCount == 3){
				ActivityLauncher.startOrderDetailLawyerFinish(getActivity(), caseDocument.getUrl());
			}
			break;
		}
		// Runs for every tapped notice, after any navigation, passing the document name as the id.
		setLooked(caseDocument.getDocName());
	}

		
		private ApiCallback httpListener = new ApiCallback() {

			public void onCancel() {

			}

			@Override
			public void onError(Exception e,int statusCode) {
				// Only a failed list request touches the list. A failed fresh load empties it and
				// shows the failure view, while a failed page fetch keeps the rows already shown.
				if(statusCode==19){
					pull_lv2.onRefreshComplete();
					if(isRefreshDown2){
						dataList2.clear();
						adapter.notifyDataSetChanged();
						loadView2.showLoadFailed();
					}
				}
				// ApiUnknownException also gets a dialog, on top of the toast chosen below.
				if (e instanceof ApiUnknownException) {
					DialogUtils.showErrorDialog(getActivity(),e.getMessage());
				}
				if(e instanceof ApiErrorException){
					CommonUtils.showShortToast(getActivity(), getString(R.string.not_network));
				}else{
					CommonUtils.showShortToast(getActivity(), getString(R.string.link_fall));
				}
			}
			@Override
			public void onComplete(final String response, final int statusCode) {
	
				// On a fresh load, an empty reply ends in the no_detail message. On a page fetch,
				// an empty reply keeps the rows and shows the no-more-data toast.
				if(statusCode==19){
					if(isRefreshDown2){
						dataList2.clear();
					}
					List<CaseDocument> list = JsonParser.parseConsultOrders(response);
					if(list != null && list.size() > 0){
						dataList2.addAll(list);
					}else if(!isRefreshDown2){
						CommonUtils.showShortToast(getActivity(), getString(R.string.l_no_more_data));
					}
					adapter.notifyDataSetChanged();
					pull_lv2.onRefreshComplete();
					if(dataList2.size() == 0){
						loadView2.showMessage(getString(R.string.no_detail));
					}else{
						loadView2.hide();
					}
				}
				
			}
		};

		private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isRefreshDown2 = true;
				rp_start2 = 0;
				getMyServeData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefreshDown2 = false;
				// The offset equals the row count. For example, 40 rows means the next request
				// asks for start 40.
				rp_start2 = dataList2.size();
				getMyServeData();
			}
		};

		@Override
		public void onResume() {
			super.onResume();
			// Every resume reloads the first page of 20 and replaces whatever was paged in
			// earlier.
			isRefreshDown2 = true;
			rp_start2 = 0;
			getMyServeData();
		}
}
