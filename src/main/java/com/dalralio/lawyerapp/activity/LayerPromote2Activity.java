/*
 * Shows a paged, pull-to-refresh list of lawyers from a remote API, filtered by a price bracket
 * and a province and city chosen in popups. A filter change or pull-down sets isRefreshDown to
 * true and rp_start to 0, then calls getData; the reply handler clears dataList and refills it. A
 * pull-up keeps the rows and asks for more starting at the current list size. The fields money,
 * province, city, rp_start and isRefreshDown are set before each request and read again when the
 * reply arrives. Row buttons, through the adapter callback, open the payment or profile screen.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.LawyerChooseDetailAdapter;
import com.dalralio.lawyerapp.callback.LawyerSelectCallback;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.BottomPopup;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.TopBarView;
import com.dalralio.lawyerapp.widget.address.AddressListener;
import com.dalralio.lawyerapp.widget.address.AddressPopup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 介绍：律师推广大厅
 */
@SuppressLint("InflateParams")
public class LayerPromote2Activity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AddressListener{

	private LinearLayout parent;
	private TopBarView top_view;
	private ListView list;
	LoadTipView loadView;
	PullToRefreshListView pull_lv;
	/**
	 * When true, the next reply replaces the list; when false, it is appended as a further page.
	 */
	boolean isRefreshDown = true;
	
	/**
	 * Offset of the first requested row; pull-up sets it to the list size, so with 20 rows loaded
	 * the next request starts at 20.
	 */
	int rp_start = 0;
	private int rp_limit = 20;
	
	LawyerChooseDetailAdapter adapter;
	/**
	 * Holds LawyerInfo objects and is the same instance the adapter reads, so it is cleared and
	 * filled in place and the adapter is notified after each change.
	 */
	ArrayList dataList;
	
	private TextView tv_money;
	private TextView tv_address;
	
	private String price = "";
	/**
	 * Passed to AddressPopup; setAddress acts only on calls whose type equals this value.
	 */
	private String typeAddress = "type1";
	/**
	 * Price-bracket code sent as the "type" parameter: empty until a bracket is picked, then 1 to
	 * 7.
	 */
	private String money = "";
	
	/**
	 * Pieces of the split address: array[0] becomes the province and array2[0] becomes the city.
	 */
	private String[] array = new String[2];
	private String[] array2 = new String[2];
	private String province = "";
	private String city = "";
	
	/**
	 * Read from the launching intent and forwarded unchanged to the payment screen.
	 */
	String zixunId = "";
	String zixunTypeName = "";
	
	/**
	 * Price popup, built on first open and reused afterwards.
	 */
	private BottomPopup myPwDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_promote2);
		zixunId = getIntent().getStringExtra("zixunId");
		zixunTypeName = getIntent().getStringExtra("zixunTypeName");
		initView();
		initListener();
		// The reply handler later replaces this with the list, an empty message or a failure view.
		loadView.showLoading();
		getData();
	}

	private LawyerSelectCallback callback= new LawyerSelectCallback() {
		
		@Override
		public void selectLawyer(int position) {//马上选择
			// position indexes dataList directly, so it must follow the adapter's row order.
			LawyerInfo lawyerInfo = (LawyerInfo) dataList.get(position);
			// A row with no price id never reaches the payment screen; a toast is shown instead.
			if(StringUtils.isEmpty(((LawyerInfo) dataList.get(position)).getPriceId())){
				CommonUtils.showShortToast(LayerPromote2Activity.this, "抱歉，价格有误");
			}else{
				CommonUtils.logDebug("===", ((LawyerInfo) dataList.get(position)).getPriceId()+"-"+ zixunId+"-"+zixunTypeName+"-"+ ((LawyerInfo) dataList.get(position)).getPrice());
				ActivityLauncher.startLawyerPromotePay(LayerPromote2Activity.this, ((LawyerInfo) dataList.get(position)).getPrice(), lawyerInfo, zixunId, zixunTypeName, ((LawyerInfo) dataList.get(position)).getPriceId());
			}
			
		}
		
		@Override
		public void infoLawyer(int position) {//律师简介
			LawyerInfo lawyerInfo = (LawyerInfo) dataList.get(position);
			ActivityLauncher.startLawyerPersonInfo2(LayerPromote2Activity.this, lawyerInfo.getUid());
		}
	};
	/**
	 * 获取数据
	 */
	final void getData(){
		
		CommonUtils.logDebug("====", money+"-"+province+"-"+city);
		// The no-limit province choice clears both filters, so the request carries an empty
		// province and city.
		if(province.equals("不限") || province == null){
			province = "";
			city = "";
		}
		
		// start and limit carry the paging window taken from rp_start and rp_limit.
		RequestParams params = ApiClient.createParams("getLayerPromoteList");
		params.put("type", money);
		params.put("province", province);
		params.put("city", city);
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		CommonUtils.logDebug("====", money+"-"+province+"-"+city);
		// Request code 221 marks this list request; both callbacks check it before touching the
		// list.
		ApiClient.sendRequest("https://service.example/api/index.php", 221, params, httpListener);
	}
	
	private ApiCallback httpListener =new ApiCallback() {
		@Override
		public void onComplete(String data, int reqCode) {
			if (reqCode == 221) {
				// Clearing here rather than in getData keeps the old rows visible until the reply
				// arrives.
				if (isRefreshDown) {
					dataList.clear();
				}
				// The size before parsing is compared with the size after. If a pull-up had 40
				// rows both before and after, no new rows came back, so the user is told there is
				// no more data.
				int size = dataList.size();
				parseLawyerChooseList(data);
				if (size == dataList.size() && isRefreshDown == false) {
					CommonUtils.showShortToast(LayerPromote2Activity.this, getString(R.string.l_no_more_data));
				}
				adapter.notifyDataSetChanged();
				// Stops the pull indicator whichever direction started it.
				pull_lv.onRefreshComplete();
				if(dataList.size() == 0){
					loadView.showMessage("暂无推荐律师");
				}else{
					loadView.hide();
				}
			}
		}
		public void onCancel() {}
		@Override
		public void onError(Exception e, int reqCode) {
			// A failed refresh empties the list and shows the failure view; a failed pull-up keeps
			// the rows already loaded.
			if (reqCode == 221) {
				pull_lv.onRefreshComplete();
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			// The message depends on the exception type and is shown for any request code.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showDialog(LayerPromote2Activity.this,e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LayerPromote2Activity.this,getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LayerPromote2Activity.this,getString(R.string.link_fall));
			}
		}
	};
	
	/**
	 * 监听事件
	 */
	private void initListener() {
		top_view.getIv_left().setOnClickListener(this);
		tv_money.setOnClickListener(this);
		tv_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back icon closes the screen; the filter labels are matched by view id in the switch.
		if(v == top_view.getIv_left()){
			finish();
		}
		switch (v.getId()) {
		case R.id.tv_money:
			showSelectMoneyDialog();
			break;
		case R.id.tv_address:
			shopAddressPopup();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Row taps do nothing here; the actions come through the adapter callback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		parent = (LinearLayout)findViewById(R.id.parent);
		top_view = (TopBarView)findViewById(R.id.top_view);
		top_view.setTitle("推荐律师");

		tv_money = (TextView)findViewById(R.id.tv_money);
		tv_address = (TextView)findViewById(R.id.tv_address);
		
		dataList = new ArrayList();
		// The adapter gets the shared dataList and the callback for its row buttons.
		adapter = new LawyerChooseDetailAdapter(this, dataList,callback);
		
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		list = pull_lv.getRefreshableView();
		list.setDividerHeight(10);
		// BOTH turns on pull-down refresh and pull-up loading, both handled by orderOnRefresh.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);// 设置上拉下拉事件
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		pull_lv.setOnRefreshListener(orderOnRefresh);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(parent);
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> orderOnRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = true;
			rp_start = 0;
			getData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isRefreshDown = false;
			// The next page starts right after the rows already shown.
			rp_start = dataList.size();
			getData();
		}
	};
	
	final void myPwDismiss() {
		if (myPwDialog != null) {
			myPwDialog.dismiss();
		}
	}

	/** 接口返回的律师数据解析 */
	public void parseLawyerChooseList(String data) {
		// Adds one LawyerInfo for each element of data.list and never clears the list itself. A
		// missing or empty list adds nothing. Any exception stops parsing, is logged, and keeps
		// the rows added so far.
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONObject data_key = jsonObject.optJSONObject("data");

			JSONArray jsonArray = data_key.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int j = 0; j < jsonArray.length(); j++) {
					LawyerInfo info = new LawyerInfo();
					JSONObject jo = jsonArray.optJSONObject(j);
					// optString returns an empty string for a missing key, so absent fields become
					// empty values rather than null.
					info.setId(jo.optString("id"));
					info.setLawyerPrice(jo.optString("lawyer_price"));
					info.setPriceId(jo.optString("price_id"));
					info.setUid(jo.optString("uid"));
					info.setScale(jo.optString("scale"));
					info.setPatientNum(jo.optString("patient_num"));
					info.setCarefulNum(jo.optString("careful_num"));
					info.setAttitudeNum(jo.optString("attitude_num"));
					info.setRealname(jo.optString("realname"));
					info.setTaking(jo.optString("taking"));
					info.setLawyerLevel(jo.optString("lawyer_level"));
					info.setAvatar(jo.optString("avatar"));
					dataList.add(info);
				}
			}
		} catch (Exception e) {
			CommonUtils.logDebug("zixunTest", "e:"+e.getMessage());
		}
	}

	/**
	 * Maps a popup position to its label and a money code of position plus one: position 2 gives
	 * the label "50-100" and code "3". It then resets paging and reloads.
	 */
	final void setLanguageView(int postion) {
		price = languages[postion];
		tv_money.setTextColor(getResources().getColor(R.color.app_maincolor));
		int money2 = postion+1;
		money = money2+"";
		isRefreshDown = true;
		rp_start = 0;
		getData();
		tv_money.setText(price);
	}
	/**
	 * Seven labels in popup order; index i belongs to tv_(i+1) and sends the money code i+1.
	 */
	private final String[] languages = new String[] { "免费", "20-50", "50-100", "100-200", "200-500", "500以上", "全部" };
	@SuppressLint("InflateParams")
	private void showSelectMoneyDialog() {
		// The layout and listeners are created once; later opens show the same popup again.
		if (myPwDialog == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_select_money, null);
			TextView tv_1 = (TextView)layout.findViewById(R.id.tv_1);
			TextView tv_2 = (TextView)layout.findViewById(R.id.tv_2);
			TextView tv_3 = (TextView)layout.findViewById(R.id.tv_3);
			TextView tv_4 = (TextView)layout.findViewById(R.id.tv_4);
			TextView tv_5 = (TextView)layout.findViewById(R.id.tv_5);
			TextView tv_6 = (TextView)layout.findViewById(R.id.tv_6);
			TextView tv_7 = (TextView)layout.findViewById(R.id.tv_7);
			TextView tv_cancel = (TextView)layout.findViewById(R.id.tv_cancel);
			
			tv_1.setText(languages[0]);
			tv_2.setText(languages[1]);
			tv_3.setText(languages[2]);
			tv_4.setText(languages[3]);
			tv_5.setText(languages[4]);
			tv_6.setText(languages[5]);
			tv_7.setText(languages[6]);
			
			tv_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLanguageView(0);
					myPwDismiss();
				}
			});
			tv_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLanguageView(1);
					myPwDismiss();
				}
			});
			tv_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLanguageView(2);
					myPwDismiss();
				}
			});
			tv_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLanguageView(3);
					myPwDismiss();
				}
			});
			tv_5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLanguageView(4);
					myPwDismiss();
				}
			});
			tv_6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLanguageView(5);
					myPwDismiss();
				}
			});
			tv_7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLanguageView(6);
					myPwDismiss();
				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myPwDismiss();
				}
			});
			
			// Built with pull_lv as its anchor view.
			myPwDialog = new BottomPopup(LayerPromote2Activity.this,pull_lv,layout);
		}
		myPwDialog.showPopup();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 26 with result 100 is passed on: setResult(100) reports it to this screen's
		// caller before the screen closes.
		if(requestCode == 26 && resultCode == 100){
			setResult(100);
			finish();
		}
	}

	@Override
	public void setAddress(String address, String type) {
		if(type.equals("type1")){
			tv_address.setTextColor(getResources().getColor(R.color.app_maincolor));
			if(!address.equals("")){
				try {
					// Suffixes are tested from the more specific to the general, so "壮族自治区-" is
					// matched before plain "自治区-". For "A省-B市", array becomes ["A", "B市"], array2
					// becomes ["B"], province becomes A and city becomes B. The "不限-" case splits
					// on "-", so the province becomes "不限", which getData then clears.
					if(address.contains("省-")){
						array = address.split("省-");
					}else if(address.contains("市-")){
						array = address.split("市-");
					}else if(address.contains("壮族自治区-")){
						array = address.split("壮族自治区-");
					}else if(address.contains("回族自治区-")){
						array = address.split("回族自治区-");
					}else if(address.contains("维吾尔自治区-")){
						array = address.split("维吾尔自治区-");
					}else if(address.contains("自治区-")){
						array = address.split("自治区-");
					}else if(address.contains("特别行政区-")){
						array = address.split("特别行政区-");
					}else if(address.contains("中华台北-")){
						array = address.split("中华台北-");
					}else if(address.contains("不限-")){
						array = address.split("-");
					}
				} catch (Exception e) {
				}
				
				// Exceptions are caught so that province and city are still assigned from whatever
				// array and array2 hold.
				try {
					array2 = array[1].split("市");
				} catch (Exception e) {
				}
			
				province = array[0];
				city = array2[0];
			}
			
			// An empty address still updates the label and reloads, keeping the previous province
			// and city.
			tv_address.setText(address);
			isRefreshDown = true;
			rp_start = 0;
			getData();
		}
		
	}

	public void shopAddressPopup() {
		// The popup receives typeAddress, the value setAddress later checks.
		AddressPopup popup = new AddressPopup(LayerPromote2Activity.this,typeAddress);
		popup.showPopup();
		popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Shows the refresh indicator and runs the pull-down path directly, reloading from offset 0.
	 */
	public void updateList() {
		pull_lv.setRefreshing();
		orderOnRefresh.onPullDownToRefresh(pull_lv);
	}
}
