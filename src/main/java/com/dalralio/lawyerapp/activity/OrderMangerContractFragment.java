/*
 * Shows a paged list of contract orders from the server that can be pulled down to reload or
 * pulled up to load more. Both gestures set isRefreshDown and the rp_start offset, then call
 * getOrderData. The reply reaches httpListener under request code 206, where isRefreshDown decides
 * whether the existing rows are cleared first. The root view is inflated and loaded once and kept
 * in thisView, so later onCreateView calls reuse it without fetching again. updateList forces a
 * reload, but only after that first inflation.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.OrderContractAdapter;
import com.dalralio.lawyerapp.model.ContractInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

/** 
 * 合同管理
 * 我的订单列表界面
 */
@SuppressLint("ValidFragment") 
public class OrderMangerContractFragment extends Fragment implements OnItemClickListener {

	private ListView list;
	/**
	 * Set just before each request and read when the reply arrives: true replaces the list, false
	 * appends to it.
	 */
	boolean isRefreshDown = true;
	ArrayList<ContractInfo> dataList;
	OrderContractAdapter adapter;
	PullToRefreshListView pull_lv;
	LoadTipView loadView;
	/**
	 * Offset sent as "start": 0 for a reload, or the current row count for the next page.
	 */
	int rp_start = 0;
	private int rp_limit = 20;
	
	/**
	 * Cached root view; while it is non-null, onCreateView skips inflation and the initial fetch.
	 */
	private View thisView = null;
	
	public OrderMangerContractFragment(){
		
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			getOrderData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// Example: with 40 rows loaded, start becomes 40 and, with the limit of 20, the next
			// page asks for rows 40 to 59.
			rp_start = dataList.size();
			getOrderData();
		}
	};

	final void getOrderData() {
		RequestParams params = ApiClient.createParams("contract_list");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		// 206 is handed back to both callbacks as the code, which they check before touching the
		// list.
		ApiClient.sendRequest("https://lawyer.example/api/index.php",
				206, params, httpListener);
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception error, int code) {
			if(code == 206){
				pull_lv.onRefreshComplete();
				// A failed reload empties the list and shows the failure tip, while a failed page
				// load keeps the rows already shown.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			// An ApiUnknownException also gets a dialog with its message, and one of the two
			// toasts below is shown in addition.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showMessage(getActivity(),error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(),getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(),getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String data, int code) {
			if (code == 206) {
				// Clearing only for a pull-down makes a reload replace the rows and a pull-up
				// append to them.
				if (isRefreshDown) {
					dataList.clear();
				}
				// 解析数据
				List<ContractInfo> dataTmp = JsonParser.parseSignRecords(data);
				if (dataTmp != null && dataTmp.size() > 0) {
					dataList.addAll(dataTmp);
				} else {
					// An empty or null page on pull-up means there is nothing more to fetch; on
					// pull-down it leaves the list empty for the message below.
					if (!isRefreshDown) {
						CommonUtils.showShortToast(getActivity(),getString(R.string.l_no_more_data));
					}
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				// The empty-state text is chosen from the total row count, not from the size of
				// this page.
				if (dataList.size() == 0) {
					loadView.showMessage("暂无订单");
				} else {
					loadView.hide();
				}
			}
		}

		@Override
		public void onCancel() {
		}
	};
	
	private void initView(View v) {
		// The callbacks clear and append to this same list instance, the one handed to the
		// adapter, and never replace it.
		dataList = new ArrayList<ContractInfo>();
		adapter = new OrderContractAdapter(getActivity(), dataList);
		pull_lv = (PullToRefreshListView)v.findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		// BOTH enables pull-down (reload) and pull-up (next page).
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		
		loadView = (LoadTipView) v.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(thisView == null){
			thisView = inflater.inflate(R.layout.order_manager_fragment, null);
			initView(thisView);
			// The loading tip is shown before the first fetch, and the callbacks later replace it.
			loadView.showLoading();
			getOrderData();
		}
		return thisView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes dataList by the adapter's item id rather than by the click position.
		ContractInfo cinfo = dataList.get((int)id);
		ActivityLauncher.startContractDetail(getActivity(), cinfo.getId(), 64);
	}

	public void updateList() {
		// Does nothing before the view exists; otherwise it shows the spinner and runs the
		// pull-down handler directly, reloading from offset 0.
		if(thisView != null){
			pull_lv.setRefreshing();
			orderOnRefresh.onPullDownToRefresh(pull_lv);
		}
	}
}
