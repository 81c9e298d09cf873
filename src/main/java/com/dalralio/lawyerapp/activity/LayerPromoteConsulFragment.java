/*
 * Lists promoted lawyers for one order type in a pull-to-refresh list, 20 per page, and starts
 * payment for the chosen lawyer. The four-argument constructor copies its values into the
 * arguments Bundle, and onCreate reads them back from there, so a fragment the system re-creates
 * through the no-arg constructor recovers the same state. onCreateView inflates and loads the
 * first page only once; pull-down reloads from offset 0, and pull-up requests the next page
 * starting at the current list size. httpListener either replaces or appends the parsed rows
 * depending on isRefreshDown. Selecting a row looks up this type's price in moneyMap and opens the
 * payment screen.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.LawyerChooseAdapter;
import com.dalralio.lawyerapp.callback.LawyerSelectCallback;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐律师索引
 */
@SuppressLint("ValidFragment")
public class LayerPromoteConsulFragment extends Fragment {
	String zixunId; // 咨询ID
	String zixunTypeName; // 咨询类别名称
	/**
	 * Expected to be 1 to 4; it is sent as the list request's type and used as the moneyMap key.
	 */
	int orderType = 0; // 订单类型
	
	ArrayList dataList; 			// 存放列表数据的数组
	LawyerChooseAdapter adapter; // 列表控件的adapter
	PullToRefreshListView pull_lv; // 列表控件的父控件
	private ListView list; 		   // 列表控件
	LoadTipView loadView; 		   // 加载控件
	/**
	 * True means the next response replaces the list; false means it is appended as a further
	 * page.
	 */
	boolean isRefreshDown = true;  // 刷新的状态
	int rp_start = 0; 			   // 每页的开始位置
	private int rp_limit = 20; 	   // 每页的大小
	private View thisView = null;  // 记录View,防止重复生成
	Map<String, String> moneyMap; // 四个推荐律师的资费
	
	public LayerPromoteConsulFragment() {
	}

	public LayerPromoteConsulFragment(int type, Map<String, String> moneyMap, String zixunId, String zixunTypeName){
		this.orderType = type;
		this.moneyMap = moneyMap;
		this.zixunId = zixunId;
		this.zixunTypeName = zixunTypeName;
		// 系统重建页面时从参数取回
		Bundle args = new Bundle();
		args.putInt("type", type);
		// The cast requires a Serializable map; the activity passes a HashMap.
		args.putSerializable("moneyMap", (Serializable) moneyMap);
		args.putString("zixunId", zixunId);
		args.putString("zixunTypeName", zixunTypeName);
		setArguments(args);
	}
	
	// 向后台请求数据
	final void getData(){
		RequestParams params = ApiClient.createParams("getLayerPromoteList");
		// Offset and page size are sent with each request: after 20 rows are loaded, a pull-up
		// sends start=20 and limit=20.
		params.put("type", orderType);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://lawyer-api.example/api/chinalawyer/index.php", 221, params, httpListener);
	}
	
	// 初始化View
	private void initView(View view){
		dataList = new ArrayList();
		adapter = new LawyerChooseAdapter(getActivity(), dataList, callback);
		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) view.findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(pull_lv);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set; the four-argument constructor sets them and the system
		// restores them on re-creation.
		orderType = getArguments().getInt("type");
		moneyMap = (Map<String, String>) getArguments().getSerializable("moneyMap");
		zixunId = getArguments().getString("zixunId");
		zixunTypeName = getArguments().getString("zixunTypeName");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the cached view means that swiping back to this page neither reinflates the
		// layout nor requests the list again.
		if( thisView == null){
			thisView = inflater.inflate(R.layout.order_manager_fragment, null);
			initView(thisView);
			loadView.showLoading();
			getData();
		}
		return thisView;
	}
	
	private PullToRefreshBase.OnRefreshListener2 orderOnRefresh = new OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isRefreshDown = false;
			// The offset is the number of rows already held, so the next page continues where the
			// list ends.
			rp_start = dataList.size();
			getData();
		}
	};
	
	// 网络请求返回的值
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestType) {
			if (requestType == 221) {
				if (isRefreshDown) {
					dataList.clear();
				}
				// The row count before parsing is compared with the count after it; an unchanged
				// count on a pull-up means the server had no more rows.
				int start = dataList.size();
				parseLawyerChooseList(result);
				if( start == dataList.size() && !isRefreshDown){
					CommonUtils.showShortToast(getActivity(), getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();
				// Stops the pull-to-refresh spinner whether or not rows arrived.
				pull_lv.onRefreshComplete();
				if (dataList.size() == 0) {
					loadView.showMessage("暂无推荐律师");
				} else {
					loadView.hide();
				}
			} 
		}

		@Override
		public void onError(Exception e, int requestType) {
			if (requestType == 221) {
				pull_lv.onRefreshComplete();
				// A failed pull-down clears the list and shows the failure view; a failed pull-up
				// keeps the rows already loaded.
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			} 
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(getActivity(), e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(), getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(), getString(R.string.link_fall));
			}
		}

		public void onCancel() {
		}
	};
	
	// 解析返回json服务端的数据
	public void parseLawyerChooseList(String result){
		try{
			JSONObject json = new JSONObject(result);
			// Expects {"data":{"list":[...]}}; a missing "data" leaves json null, and the
			// resulting exception is caught and logged below.
			json = json.optJSONObject("data");
			JSONArray array = json.optJSONArray("list");
			if(array!=null && array.length()>0){
				for(int i=0; i<array.length(); i++){
					LawyerInfo info = new LawyerInfo();
					// json is reused for each entry; optString gives "" for keys an entry lacks.
					json = array.optJSONObject(i);
					info.setId(json.optString("id"));
					info.setUid(json.optString("uid"));
					info.setScale(json.optString("scale"));
					info.setPatientNum(json.optString("patient_num"));
					info.setCarefulNum(json.optString("careful_num"));
					info.setAttitudeNum(json.optString("attitude_num"));
					info.setRealname(json.optString("realname"));
					info.setTaking(json.optString("taking"));
					info.setLawyerLevel(json.optString("lawyer_level"));
					info.setAvatar(json.optString("avatar"));
					dataList.add(info);
				}
			}
		}catch(Exception e){
			CommonUtils.logDebug("zixunTest", "e:"+e.getMessage());
		}
	}
	
	// 刷新视图
	public void updateList() {
		if (thisView != null) {
			// Shows the refresh indicator, then runs the same pull-down path, which reloads from
			// offset 0.
			pull_lv.setRefreshing();
			orderOnRefresh.onPullDownToRefresh(pull_lv);
		}
	}
	
	private LawyerSelectCallback callback = new LawyerSelectCallback(){

		@Override
		public void selectLawyer(int position) {
			//选择了律师
			LawyerInfo info = (LawyerInfo) dataList.get(position);
			// The price is looked up by this page's type as a string, e.g. type 3 reads key "3".
			String money = moneyMap.get("" + orderType);
			if(StringUtils.isEmpty(money)){
				CommonUtils.showShortToast(getActivity(), "抱歉，价格有误");
			}else{
				// Types 1 to 4 all open the payment screen with the price, the lawyer, the
				// consultation id and type name, and the type as a string; any other type opens
				// nothing.
				if( orderType == 1){
					ActivityLauncher.startLawyerPromotePay(getActivity(), money, info, zixunId, zixunTypeName, orderType+"");
				}else if( orderType == 2){
					ActivityLauncher.startLawyerPromotePay(getActivity(), money, info, zixunId, zixunTypeName, orderType+"");
				}else if( orderType == 3){
					ActivityLauncher.startLawyerPromotePay(getActivity(), money, info, zixunId, zixunTypeName, orderType+"");
				}else if( orderType == 4){
					ActivityLauncher.startLawyerPromotePay(getActivity(), money, info, zixunId, zixunTypeName, orderType+"");
				}
			}
		}

		@Override
		public void infoLawyer(int position) {
			//点击进详情
			LawyerInfo info = (LawyerInfo) dataList.get(position);
			// The detail screen is keyed by the lawyer's uid, not by the row id.
			ActivityLauncher.startLawyerPersonInfo2(getActivity(), info.getUid());
		}};
}
