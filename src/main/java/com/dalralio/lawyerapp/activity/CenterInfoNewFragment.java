/*
 * Shows a paged news list with pull-to-refresh and opens a tapped item in a web page titled "新闻".
 * Requests go out through getMyServeData with code 14 and are handled in httpListener. Tapping an
 * unread item (look state "0") sends a code-123 viewed request and stores its row in
 * nowOptionIndex. When that reply reports success, onComplete marks the same row as read and
 * lowers IndexFirst.messageUnLookNum. onResume reloads from the start, with the page size
 * temporarily widened so rows that were already paged in come back.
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
import com.dalralio.lawyerapp.adapter.InfoListAdapter;
import com.dalralio.lawyerapp.model.InfoItem;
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
 * 新闻列表
 */

public class CenterInfoNewFragment extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place.
	 */
	ArrayList dataList;
	
	PullToRefreshListView pull_lv;
	private ListView list;
	LoadTipView loadView;
	
	InfoListAdapter adapter;
	/**
	 * True means the next list reply replaces the rows; false means it is appended.
	 */
	boolean isRefreshDown = true;
	int rp_start = 0;
	private int rp_limit = 20;

	/**
	 * Sends the list request with the current rp_start and rp_limit; httpListener recognises the
	 * reply by code 14.
	 */
	final void getMyServeData()
	{
		RequestParams params = ApiClient.createParams("GetCenterInfoList");
		params.put("type", "1");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		
		ApiClient.sendRequest("https://api.service.example/serviceapi/app/index.php", 14, params, httpListener);
	}

	private void initView(View view)
	{
		dataList = new ArrayList();
		adapter = new InfoListAdapter(getActivity(), dataList);

		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv2);
		list = pull_lv.getRefreshableView();
		list.setDividerHeight(10);
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		
		loadView = (LoadTipView) view.findViewById(R.id.loadView2);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}

	private void setLooked(String id)
	{
		RequestParams params = ApiClient.createParams("Looked");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		params.put("id", id);
		// Type "2" marks this viewed report as a news item.
		params.put("type", "2");
		
		ApiClient.sendRequest("https://api.service.example/serviceapi/app/index.php", 123, params, httpListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_serve2, null);
		initView(view);
		loadView.showLoading();
		getMyServeData();
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long positionID) {
		
		// The click id, cast to int, is used directly as the row index.
		InfoItem info = (InfoItem)dataList.get((int)positionID);
		ActivityLauncher.startMyWeb(getActivity(), info.getUrl(), "新闻", true);
		CommonUtils.logDebug("CenterInfoActivity", "item:" + info.getLookState());
		CommonUtils.logDebug("CenterInfoActivity", "info.getId():" + info.getId());
		
		// Only unread items are reported. Items already read just open the page.
		if(info.getLookState().equals("0")){
			// Remembers the row so the code-123 reply can mark that row as read.
			nowOptionIndex = (int)positionID;
			setLooked(info.getId());
		}
	}
	
	/**
	 * -1 means no tapped row is waiting for a viewed reply.
	 */
	int nowOptionIndex = -1;

	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {

		}

		@Override
		public void onError(Exception e,int statusCode) {
			// A failed fresh load empties the list and shows the failure view; a failed page fetch
			// keeps the existing rows.
			if(statusCode==14){
				pull_lv.onRefreshComplete();
				if(isRefreshDown){
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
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

			if(statusCode==14){
				if(isRefreshDown){
					dataList.clear();
				}
				// An empty reply to a page fetch shows the no-more-data toast. An empty fresh load
				// ends in the no_detail message.
				List<InfoItem> list = JsonParser.parseMessages(response);
				if(list != null && list.size() > 0){
					dataList.addAll(list);
				}else if(!isRefreshDown){
					CommonUtils.showShortToast(getActivity(), getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				if(dataList.size() == 0){
					loadView.showMessage(getString(R.string.no_detail));
				}else{
					loadView.hide();
				}
			}
			if(statusCode==123){
				// The row is updated only when the parsed result is checked. Otherwise it stays
				// unread.
				if(JsonParser.parseResult(response).isChecked()){
					// mark the clicked item as read locally
					if(nowOptionIndex != -1){
						((InfoItem)dataList.get(nowOptionIndex)).setLookState("1");
						adapter.notifyDataSetChanged();
						// The guard keeps the shared unread counter from going below zero.
						if(IndexFirst.messageUnLookNum > 0)
							IndexFirst.messageUnLookNum--;
					}
				}
			}
		}
	};

	private OnRefreshListener2<ListView> orderOnRefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			getMyServeData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			// The offset equals the row count, so 20 rows loaded asks for start 20.
			rp_start = dataList.size();
			getMyServeData();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		isRefreshDown = true;
		rp_start = 0;
		int limit = rp_limit;
		// Asks for at least as many rows as are shown, so a reload does not shrink the list. For
		// example, 45 rows gives limit 45, while 12 rows keeps 20.
		rp_limit = Math.max(dataList.size(), limit);
		getMyServeData();
		// The limit is already in the request parameters, so restoring it straight away makes
		// later pages use 20 again.
		rp_limit = limit;
	}
}
