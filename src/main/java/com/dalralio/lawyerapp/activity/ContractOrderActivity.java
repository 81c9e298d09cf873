/*
 * Shows a paged list of contracts for one signing category, chosen by the "type" intent extra. A
 * pull-down resets the offset to 0 and replaces the list, while a pull-up uses the current item
 * count as the offset and appends. Both set isRefreshDown before calling getOrderData, and the 206
 * reply handler reads that flag to decide whether to clear, append or report no more data. Tapping
 * a row opens the contract detail with request code 64. A result of 100 from it triggers a fresh
 * pull-down reload.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.dalralio.lawyerapp.adapter.ContractSimpleAdapter;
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

public class ContractOrderActivity extends BaseActivity implements View.OnClickListener{
	ArrayList dataList;
	ContractSimpleAdapter adapter;
	PullToRefreshListView pull_lv;
	private ListView list;
	
	
	/**
	 * Paging window: start is the offset and limit the page size. For example, after 40 items a
	 * pull-up requests start=40, limit=20.
	 */
	int rp_start = 0;
	private int rp_limit = 20;
	/**
	 * Read by the reply and error handlers, so it must be set before each request. It starts true
	 * so the first load behaves as a refresh.
	 */
	boolean isRefreshDown = true;
	
	LoadTipView loadView;
	
	private int type = 0;//0-待我，1-待他人，2-已完成
	
	private ImageView back;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_orders);
		
		// Defaults to 0 when the extra is absent.
		type = getIntent().getIntExtra("type", 0);
		initView();
		loadView.showLoading();
		getOrderData();
	}
	
	final void getOrderData() {
		RequestParams params = ApiClient.createParams("contract_list");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", type);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		
		ApiClient.sendRequest("https://api.example/service/index.php", 206, params, httpListener);
	}
	
	private void initView() {
		
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		// Any other type leaves the title as the layout sets it.
		if(type == 0)
			tv_title.setText("待我签署");
		else if(type == 1)
			tv_title.setText("待他人签署");
		else if(type == 2)
			tv_title.setText("已完成签署");

		dataList = new ArrayList();
		adapter = new ContractSimpleAdapter(this, dataList);
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		// BOTH enables the pull-down and the pull-up callbacks of orderOnRefresh.
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClick);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);//设置不可以重新加载页面
		loadView.setEmptyCanPullRefresh(true);//设置可以下拉刷新页面
		loadView.setRelevanceView(pull_lv);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 64 is the request code used in itemClick. 100 is what ContractDetailActivity returns
		// after a successful signature.
		if(requestCode == 64) {
			if(resultCode == 100) { 
				pull_lv.setRefreshing();
				// Calls the pull-down handler directly so the list reloads from offset 0.
				orderOnRefresh.onPullDownToRefresh(pull_lv);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		default:
			break;
		}
	}

	private ApiCallback httpListener = new ApiCallback() {
		
		@Override
		public void onComplete(String result, int requestCode) {
			 
			if(requestCode == 206){
				// The list is cleared when the reply arrives, not when the request is sent, so old
				// rows stay visible during a refresh.
				if(isRefreshDown)
					dataList.clear();
				
				List cases = JsonParser.parseSignRecords(result);
				if(cases != null && cases.size() > 0) {
					dataList.addAll(cases);
				} else if(!isRefreshDown) {
					CommonUtils.showShortToast(ContractOrderActivity.this, getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				
				if(dataList.size() ==0) 
					loadView.showMessage("暂无订单");
				else
					loadView.hide();
			}
		}
		
		@Override
		public void onError(Exception e,int requestCode) {
			if(requestCode == 206) {
				pull_lv.onRefreshComplete();
				// A failed pull-up keeps the rows already loaded, and only a failed refresh
				// empties the list.
				if(isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			
			if(e instanceof ApiUnknownException)
				DialogUtils.showMessageDialog(ContractOrderActivity.this, e.getMessage() );
			if (e instanceof ApiErrorException)
				CommonUtils.showShortToast(ContractOrderActivity.this, getString(R.string.not_network));
			else
				CommonUtils.showShortToast(ContractOrderActivity.this, getString(R.string.link_fall));
		}
		
		@Override
		public void onCancel() {
		}
	};
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long resId) {
			// The row id is cast to int and used as the index into dataList.
			ContractInfo info = (ContractInfo) dataList.get((int) resId);			
			ActivityLauncher.startContractDetail(ContractOrderActivity.this, info.getId(), 64);
		}
	};
	
	private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>(){
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;//设置为刷新
			rp_start = 0;//刷新的是开始条数就是0
			getOrderData();
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// The offset equals the number of items already loaded, so the next page starts right
			// after them.
			rp_start = dataList.size();
			getOrderData();
		}
	};
}
