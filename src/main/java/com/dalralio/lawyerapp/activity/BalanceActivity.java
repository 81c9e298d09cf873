/*
 * Shows the user's balance and two paged record lists. The first list is filled from
 * balance-record requests with type 1 and parsed as recharge records; the second uses type 2 and
 * is parsed as withdraw records. onCreate builds the views and then fires four requests through
 * one ApiCallback, which tells the replies apart by request code: 15 and 16 for the lists, 120 for
 * money and points, and 136 for the service phone text. Each list has its own rows, adapter, load
 * tip and pull-down flag, but both share the page offset rp_start. Coming back from the recharge
 * screen with result code 100 reloads the balance and the first list.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.BalanceRecordAdapter;
import com.dalralio.lawyerapp.adapter.BalanceRecordAdapter2;
import com.dalralio.lawyerapp.model.UserInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	  private static final String TAG="BalanceActivity";
	/**balanceactivity**/
	private TextView text1;
	private TextView line1;
	private TextView text2;
	private TextView line2;
	private ImageView back;
	private LinearLayout ll_recharge; 
	private LinearLayout ll_pay; 
	private TextView tv_recharge;
	private RelativeLayout rl_content1;
	private LinearLayout ll_content1;
	private RelativeLayout rl_content2;
	/**数据适配器**/
	BalanceRecordAdapter2 adapter;
	BalanceRecordAdapter adapter2;
	/**
	 * Rows of the first list, cleared or appended in onComplete before the adapter is notified.
	 */
	ArrayList dataList;
	ArrayList dataList2;
	LoadTipView loadView;
	PullToRefreshListView pull_lv;
	TextView tv_money;
	TextView phone;
	private ListView list;
	/**
	 * True when the next reply for the first list should replace its rows (first load or
	 * pull-down). False when it should be appended (pull-up). It also decides whether a failure
	 * clears the list.
	 */
	boolean isRefreshDown=true;
	UserInfo userinfo=null;
	/**
	 * Offset sent as start by both list requests. Because one field serves both lists, each
	 * refresh listener sets it right before calling getData or getData2.
	 */
	int rp_start=0;
	private int rp_limit=20;
	LoadTipView loadView2;
	PullToRefreshListView pull_lv2;
	private ListView list2;
	boolean isRefreshDown2=true;
	
	private void initView(){
		 userinfo=MyApplication.getInstance().getUser();
		 back=(ImageView) findViewById(R.id.iv_back);
		 ll_recharge=(LinearLayout) findViewById(R.id.ll_recharge);
		 ll_pay=(LinearLayout) findViewById(R.id.ll_pay);
		 tv_recharge=(TextView) findViewById(R.id.tv_recharge);
		 tv_money=(TextView) findViewById(R.id.money);
		 // Starts from the cached user's money; reply 120 later overwrites it with the server
		 // value.
		 tv_money.setText(userinfo.getMoney());
		 
		text1=(TextView) findViewById(R.id.text1);
		text2=(TextView) findViewById(R.id.text2);
		line1=(TextView) findViewById(R.id.line1);
		line2=(TextView) findViewById(R.id.line2);
		phone=(TextView) findViewById(R.id.phone);
		rl_content1=(RelativeLayout) findViewById(R.id.rl_content1);
		ll_content1=(LinearLayout) findViewById(R.id.ll_content1);
		rl_content2=(RelativeLayout) findViewById(R.id.rl_content2);
		dataList=new ArrayList();
		adapter=new BalanceRecordAdapter2(getApplicationContext(), dataList);
		pull_lv =(PullToRefreshListView) findViewById(R.id.pull_lv);
		list=pull_lv.getRefreshableView();
		list.setDividerHeight(10);
		// BOTH enables pull-down to reload from the start and pull-up to fetch the next page.
		pull_lv.setMode(Mode.BOTH);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
        pull_lv.setOnRefreshListener(orderOnRefresh);
        loadView=(LoadTipView) findViewById(R.id.loadView);
        // The load tip is bound to pull_lv, and an empty result can still be pulled to refresh.
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(true);
        loadView.setRelevanceView(pull_lv);
        dataList2=new ArrayList();
		adapter2=new BalanceRecordAdapter(getApplicationContext(), dataList2);
		pull_lv2 =(PullToRefreshListView) findViewById(R.id.pull_lv2);
		list2=pull_lv2.getRefreshableView();
		list2.setDividerHeight(10);
		pull_lv2.setMode(Mode.BOTH);
		list2.setAdapter(adapter2);
		list2.setOnItemClickListener(this);
        pull_lv2.setOnRefreshListener(orderOnRefresh2);
        loadView2=(LoadTipView) findViewById(R.id.loadView2);
        loadView2.setCanLoadAgain(false);
        loadView2.setEmptyCanPullRefresh(true);
        loadView2.setRelevanceView(pull_lv2);
	}
	private OnRefreshListener2 orderOnRefresh=new OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	    	    isRefreshDown=true;
			    rp_start=0;
				getData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefreshDown=false;
			    // Pull-up continues after the rows already held. With 20 rows loaded, start
			    // becomes 20 and limit asks for 20 more.
			    rp_start=dataList.size();
				getData();
		}
	};
	/**
	 * Same paging scheme for the second list, using isRefreshDown2 and dataList2.
	 */
	private OnRefreshListener2 orderOnRefresh2=new OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	    	    isRefreshDown2=true;
			    rp_start=0;
				getData2();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefreshDown2=false;
			    rp_start=dataList2.size();
				getData2();
		}
	};
	/**
	 * Request for the first list with type 1. Its reply is routed by code 15.
	 */
	final void getData(){
		RequestParams params=ApiClient.createParams("GetBalanceRechargeInfoList");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		params.put("type", "1");
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://service.example/api/index.php", 15,params, httpListener);
	}

	/**
	 * Request for the second list with type 2. Its reply is routed by code 16.
	 */
	final void getData2(){
		RequestParams params=ApiClient.createParams("GetBalanceRechargeInfoList");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		params.put("type", "2");
		params.put("start", rp_start);
		params.put("limit", rp_limit);
		ApiClient.sendRequest("https://service.example/api/index.php", 16,params, httpListener);
	}
	/**
	 * Asks for the user's money and points. The reply arrives as code 120.
	 */
	private void getJienfenInfo() {
		RequestParams params=ApiClient.createParams("getUserJifen");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		ApiClient.sendRequest("https://service.example/api/index.php", 120, params,httpListener);
	}

	private ApiCallback httpListener=new ApiCallback() {
		@Override
		public void onError(Exception exception, int requestCode) {
			// A failed list request always stops the pull spinner. Only a failed reload clears the
			// rows and shows the failure tip; a failed pull-up keeps the rows already shown.
			if (requestCode == 15) {
				pull_lv.onRefreshComplete();
				if (isRefreshDown) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					loadView.showLoadFailed();
				}
			}
			if (requestCode == 16) {
				pull_lv2.onRefreshComplete();
				if (isRefreshDown2) {
					dataList2.clear();
					adapter2.notifyDataSetChanged();
					loadView2.showLoadFailed();
				}
			}
			if (exception instanceof ApiUnknownException) {
				DialogUtils.showErrorMessage(BalanceActivity.this,exception.getMessage());
			}
			if (exception instanceof ApiErrorException) {
				CommonUtils.showShortToast(BalanceActivity.this, getString(R.string.not_network));
			}else {
				CommonUtils.showShortToast(BalanceActivity.this, getString(R.string.link_fall));
			}
		}

		public void onCancel() {
		}

		@Override
		public void onComplete(String response, int requestCode) {
			if (requestCode == 15) {
				// A reload replaces the old rows, while a pull-up keeps them and appends.
				if (isRefreshDown) {
					dataList.clear();
				}
				List temp = JsonParser.parseRechargeRecords(response);
				// A null or empty page on pull-up only toasts that there is no more data. On a
				// reload it leaves the list empty.
				if (temp != null && temp.size() > 0) {
					dataList.addAll(temp);
				}else {
					if (!isRefreshDown) {
						CommonUtils.showShortToast(BalanceActivity.this, getString(R.string.l_no_more_data));
					}
				}
				adapter.notifyDataSetChanged();
				pull_lv.onRefreshComplete();
				// An empty list after merging shows the no_detail message in place of the rows.
				if (dataList.size() == 0) {
					loadView.showMessage(getString(R.string.no_detail));
				}else {
					loadView.hide();
				}
			}else if(requestCode == 16){
				if (isRefreshDown2) {
	    				dataList2.clear();
	    			}
	    			// Same handling as code 15, but the second list's reply is parsed as withdraw
	    			// records.
	    			List temp = JsonParser.parseWithdrawRecords(response);
	    			if (temp != null && temp.size() > 0) {
	    				dataList2.addAll(temp);
	    			}else {
	    				if (!isRefreshDown2) {
	    					CommonUtils.showShortToast(BalanceActivity.this, getString(R.string.l_no_more_data));
	    				}
	    			}
	    			adapter2.notifyDataSetChanged();
	    			pull_lv2.onRefreshComplete();
	    			if (dataList2.size() == 0) {
	    				loadView2.showMessage(getString(R.string.no_detail));
	    			}else {
	    				loadView2.hide();
	    			}
			}else if(requestCode == 120) {
				CommonUtils.logDebug("aaa", response+"-----充值回来");
				// Parse errors are swallowed, so a bad reply leaves the shown balance unchanged.
				try {
					JSONObject jresult=new JSONObject(response);
					// Only a success result changes the user; any other result leaves the balance
					// as shown.
					if(jresult.optString("result").equals("success")){
						String money=jresult.optString("money");
						// A missing integral yields NaN, and casting NaN to int gives 0. A value
						// of 12.7 is stored as 12.
						double integral=jresult.optDouble("integral");
						userinfo.setIntegral((int)integral);
						userinfo.setMoney(money);
						tv_money.setText(userinfo.getMoney());
					}
				} catch (Exception e) {
				}
			}//客服电话号码
				else if(requestCode==136){
						CommonUtils.logDebug(TAG, "ServicePhone_num reponse:"+response);
						// A reply of FAIL, in any letter case, leaves the phone text untouched.
						if(!response.equalsIgnoreCase("FAIL")){
							try {
								JSONObject 	jresponse = new JSONObject(response);
								
								if(!jresponse.optString("result").equals("success")) {
					       			return;
					       		}
								JSONObject jsonData=jresponse.optJSONObject("data");
								String svalue=jsonData.optString("svalue");
								// Appends the returned svalue to a fixed prompt about recharge
								// problems and shows it in phone.
								CommonUtils.setTextOrDefault(phone,"如果出现充值故障或充值的其它问题，请联系客服"+svalue,"");
								} catch (JSONException e) {
								e.printStackTrace();
								}
							}		
				}
		}
	};
	/**
	 * Sends no token. Its reply is handled under code 136.
	 */
	private void servicePhone() {
    		RequestParams params=ApiClient.createParams("ServicePhone");
    		ApiClient.sendRequest("https://service.example/api/index.php",136, params, httpListener);
    }
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	private void initListener(){
		back.setOnClickListener(this);
		ll_recharge.setOnClickListener(this);
		ll_pay.setOnClickListener(this);
		tv_recharge.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
   		// Back closes the screen, the two tab views switch content, and tv_recharge opens the
   		// recharge screen.
   		switch(v.getId()){
   		case R.id.iv_back:
   			finishActivity();
   			break;
   		// Highlights the first tab and shows its containers. The second tab's content is set to
   		// GONE so it takes no space.
   		case R.id.ll_recharge:
   			text1.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
   			line1.setVisibility(View.VISIBLE);
   			text2.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color));
   			line2.setVisibility(View.INVISIBLE);
   			rl_content1.setVisibility(View.VISIBLE);
   			ll_content1.setVisibility(View.VISIBLE);
   			rl_content2.setVisibility(View.GONE);
   			break;
   		case R.id.ll_pay:
   			text1.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color));
   			line1.setVisibility(View.INVISIBLE);
   			text2.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
   			line2.setVisibility(View.VISIBLE);
   			rl_content1.setVisibility(View.GONE);
   			ll_content1.setVisibility(View.GONE);
   			rl_content2.setVisibility(View.VISIBLE);
   			break;
   		// Passes Recharge as the request code so onActivityResult can recognise the return.
   		case R.id.tv_recharge:
   			ActivityLauncher.startChongZhi(BalanceActivity.this,BalanceActivity.Recharge);
   			break;
   		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.balance);
    	// Views are found before listeners are attached and requests are sent, because every
    	// callback writes into these views.
    	initView();
    	initListener();
    	getJienfenInfo();
    	servicePhone();
    	// Each list shows its loading tip before its request goes out, and the reply later hides
    	// it or replaces it with a message.
    	loadView.showLoading();
    	getData();
    	loadView2.showLoading();
    	getData2();
	}
    /**
     * Request code for the recharge screen, matched in onActivityResult.
     */
    private final static int Recharge=60;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	case Recharge:
    		// Only result code 100 triggers a refresh. It reloads money and points and restarts
    		// the first list from offset 0; the second list is not reloaded.
    		if (resultCode==100){
    			 getJienfenInfo();
    	    	    loadView.showLoading();
				    isRefreshDown=true;
				    rp_start=0;
				    getData();
    		}
    		break;
		default:
			break;
		}
    }
}
