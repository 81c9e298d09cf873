/*
 * Shows four promoted-lawyer price tabs above a ViewPager holding one LayerPromoteConsulFragment
 * per tab, for the consultation whose id arrives in the launching Intent. onCreate rejects a
 * missing id; otherwise it builds the views, wires the tab and back listeners, shows the loading
 * view and requests the price list. The response callback fills moneyMap, the same map instance
 * handed to all four fragment constructors, keyed by tab type "1" to "4", and writes the prices
 * onto tabs 2 to 4. Tapping a tab or swiping keeps the ViewPager page and the highlighted tab in
 * step.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐律师
 */
public class LayerPromoteActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TopBarView	top_view;  // 头部返回控件
	/**
	 * Tab labels for pages 0 to 3; tv_2 to tv_4 also display the fetched prices.
	 */
	private TextView tv_1,tv_2,tv_3,tv_4; // 推荐律师对应的资费
	/**
	 * Filled in initListener; onPageSelected indexes it, so it must be filled before any page
	 * change.
	 */
	TextView[] tables = new TextView[4]; // 推荐律师对应的资费的数组
	private ViewPager order_viewpager; // 推荐律师以下四个Fragment的容器
	private FragmentListPagerAdapter mViewPagerFragmentAdapter; // 推荐律师Fragment的Adapter
	private List<Fragment> fragments = new ArrayList<Fragment>(); // 推荐律师Fragment的fragment
	private LayerPromoteConsulFragment one; // 第一个推荐律师
	private LayerPromoteConsulFragment two; // 第二个推荐律师
	private LayerPromoteConsulFragment three; // 第三个推荐律师
	private LayerPromoteConsulFragment four; // 第四个推荐律师
	LoadTipView loadView;					 // 加载控件
	Map<String, String> moneyMap; // 四个推荐律师的资费
	/**
	 * Read from the Intent in onCreate before initView passes it to the fragments.
	 */
	private String zixunId = ""; // 咨询ID
	private String zixunTypeName = ""; // 咨询类别名称
	private RelativeLayout parent; // loadView加载的view
	
	// 获取推荐律师价格的请求
	private void getMoney(){
		RequestParams params = ApiClient.createParams("getPromoteMoneyList");
		// Request type 232 tags this call so httpListener can tell its response apart.
		ApiClient.sendRequest("https://lawyer-api.example/api/chinalawyer/index.php", 232, params, httpListener);
	}
	
	// 初始化监听器
	private void initListener(){
		// Runs after initView, because tv_1 to tv_4 are only assigned there.
		tables[0] = tv_1;
		tables[1] = tv_2;
		tables[2] = tv_3;
		tables[3] = tv_4;
		top_view.getIv_left().setOnClickListener(this);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
	}
	
	// 初始化View
	private void initView(){
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle("推荐律师");
		
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		moneyMap = new HashMap<String, String>();
		// The numbers 1 to 4 become each fragment's orderType, which is both the list request's
		// type and its key into moneyMap.
		one = new LayerPromoteConsulFragment(1, moneyMap, zixunId, zixunTypeName);
		two = new LayerPromoteConsulFragment(2, moneyMap, zixunId, zixunTypeName);
		three = new LayerPromoteConsulFragment(3, moneyMap, zixunId, zixunTypeName);
		four = new LayerPromoteConsulFragment(4, moneyMap, zixunId, zixunTypeName);
		fragments.add(one);
		fragments.add(two);
		fragments.add(three);
		fragments.add(four);
		
		order_viewpager = (ViewPager) findViewById(R.id.computer_viewpager);
		mViewPagerFragmentAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		order_viewpager.setAdapter(mViewPagerFragmentAdapter);
		// Pages and tabs share indexes 0 to 3, which lets onPageSelected highlight the matching
		// tab.
		order_viewpager.setOnPageChangeListener(pageChangeListener);
		parent = (RelativeLayout) findViewById(R.id.parent);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(parent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 for request 26 is passed on unchanged to this activity's own caller, and this
		// screen closes with it.
		if (requestCode == 26 && resultCode == 100) {
			setResult(100);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back arrow is not one of the tab ids, so after finish() the switch below matches
		// nothing.
		if( v == top_view.getIv_left() ){
			finish();
		}
		switch(v.getId()){
		case R.id.tv_1:
			order_viewpager.setCurrentItem(0);
			break;
		case R.id.tv_2:
			order_viewpager.setCurrentItem(1);
			break;
		case R.id.tv_3:
			order_viewpager.setCurrentItem(2);
			break;
		case R.id.tv_4:
			order_viewpager.setCurrentItem(3);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_promote);
		zixunId = getIntent().getStringExtra("zixunId");
		zixunTypeName = getIntent().getStringExtra("zixunTypeName");
		// A null or empty id ends the screen before any view or request is set up.
		if( StringUtils.isEmpty(zixunId)){
			CommonUtils.showShortToast(this, "抱歉,信息错误");
			finish();
		}else{
			initView();
			initListener();
			loadView.showLoading();
			getMoney();
		}
	}
	
	// 切换标签的监听
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Indexes outside the four tabs are ignored rather than risking an out-of-bounds
			// access.
			if (arg0 < 0 || arg0 >= tables.length) {
				return;
			}
			for (int i = 0; i < tables.length; i++) {
				if (i == arg0) {
					tables[i].setTextColor(getResources().getColor(R.color.app_maincolor));
				} else {
					tables[i].setTextColor(getResources().getColor(R.color.law_black));
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};
	
	// 网络请求返回的数据
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestType) {
			if (requestType == 232) {
				boolean isHaveData = false;
				// Cleared first so prices from an earlier response never mix with this one.
				moneyMap.clear();
				try {
					JSONObject obj = new JSONObject(result);
					JSONArray array = obj.optJSONArray("list");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject moneyObj = array.optJSONObject(i);
							double d = moneyObj.optDouble("price");
							String str = "";
							// Only whole prices are formatted: 30.0 becomes "30", while 29.5, or a
							// missing price read as NaN, leaves str as "".
							if (d - (int) d == 0) {
								str += (int) d;
							}
							int id = moneyObj.optInt("id");
							// Keyed by the entry's id as a string, e.g. id 3 becomes key "3",
							// which matches the tab type.
							moneyMap.put(id + "", str);
							isHaveData = true;
						}
					}
				} catch (Exception e) {}
				if(isHaveData){
					loadView.hide();
				}else{
					loadView.showMessage("暂无推荐律师");
				}
				// Key "1" is set to "0" after parsing, whatever the response contained.
				moneyMap.put("1", "0");
				// Only tabs 2 to 4 show a price, with the yuan suffix, e.g. "30元"; a missing key
				// leaves that tab's text unchanged.
				if (moneyMap.get("2") != null) tv_2.setText(moneyMap.get("2")+"元");
				if (moneyMap.get("3") != null) tv_3.setText(moneyMap.get("3")+"元");
				if (moneyMap.get("4") != null) tv_4.setText(moneyMap.get("4")+"元");
			}
		}

		@Override
		public void onError(Exception e, int requestType) {
			if (requestType == 232) {
				// Only this screen's price request switches the loading view to its failed state.
				loadView.showLoadFailed();
			} 
			// An ApiUnknownException shows its message in a dialog before the toast below.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(LayerPromoteActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LayerPromoteActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LayerPromoteActivity.this, getString(R.string.link_fall));
			}
		}

		public void onCancel() {
		}
	};
}
