/*
 * Builds the radio screen, with an auto-rotating ad banner, four hot channel tiles and a paged
 * grid of live rooms for the chosen city. Every request goes through ApiClient with a numeric
 * request code, and the single httpListener callback sends each reply to its parser by that code:
 * 43 for ads, 143 for the city list, 144 for the hot channels and 145 for room-list pages.
 * rp_start and isRefreshDown decide whether a 145 reply replaces the grid data or is appended to
 * it. thispagernum is shared by the page listener and the Handler, which together advance the
 * banner every five seconds. The city comes from preferences at startup and from the city picker's
 * result later.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.AdPagerAdapter;
import com.dalralio.lawyerapp.adapter.TrafficFmAdapter;
import com.dalralio.lawyerapp.model.AdItem;
import com.dalralio.lawyerapp.model.UserProfile;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *电台FM主界面 显示 直播间 列表 轮播图片
 *
 */
public class TrafficFMActivity extends BaseActivity {

	
	
	LinearLayout.LayoutParams lParams = null;//轮播小圆点的布局设置参数
	
	LinearLayout pointlayout;
	TextView ad_title;
	AdPagerAdapter pageradapter;   //轮播图适配器
	ViewPager adViewPager;
	ImageView[] imageViews;
	/**
	 * Index of the banner page now shown. onPageSelected writes it, and the Handler reads it to
	 * pick the next page.
	 */
	int thispagernum = 0;
	/**
	 * The same list object is handed to AdPagerAdapter, and the ad reply clears and refills it in
	 * place so the adapter sees the new items.
	 */
	List ad_list = new ArrayList();
    
	private static final int handlerwhat = 1;
	private static final int handlerDelayed = 5 * 1000;//轮播间隔时间
	
	List<UserProfile> data = new ArrayList<UserProfile>(); //电台直播间列表数据
	String cityId;//城市ID
	/**
	 * Offset of the first room requested in a 145 page. It is 0 for a fresh load and the current
	 * data size for load-more.
	 */
	int rp_start = 0;
	private int rp_limit = 10;
	/**
	 * true makes the next 145 reply replace data and scroll to the top. false makes it append and
	 * finish the pull-up animation.
	 */
	boolean isRefreshDown = true;//是否下拉刷新
	
	ImageView iv_back;
	TextView tv_city;
	private String cityName;
	
	private GridView gridView;
	private com.dalralio.lawyerapp.adapter.TrafficFmAdapter adapter;
	
	LoadTipView jiaoxue_loadView; //加载提示视图
	PullToRefreshScrollView sv_content; //下拉刷新控件
	
	TextView tv_more;
	
	private LinearLayout aDView;
	
	private LinearLayout ll_zhibo;
	/**
	 * The first four children of ll_zhibo, filled from the hot-channel reply in display order.
	 */
	private View[] channelViews = new View[4]; //热门直播间 布局
	
	private DisplayImageOptions options;
	private int imgW = 0;  //网络图片 宽高
	private int imgH = 0;
	//请求广告列表
	final void GetAD() {
		RequestParams params = ApiClient.createParams("promotion_ads_getlist");
		// Request code 43 routes the reply to the banner branch of onComplete.
		params.put("pid", "10");
		ApiClient.sendRequest("https://api.server.example/index.php", 43, params, httpListener);
	}
	
	//设置轮播图 广告栏
	private void initAdView (){
		//轮播图片对象容器
		aDView	= (LinearLayout) this.findViewById(R.id.aDView);

		adViewPager = (ViewPager) aDView.findViewById(R.id.head_pager);   //轮播图片
		pointlayout = (LinearLayout) aDView.findViewById(R.id.pointlayout); //轮播显示的小圆点
		ad_title = (TextView) aDView.findViewById(R.id.tv_title);		 //轮播图片对应文字标题
		// adViewPager.setPageTransformer(true, null): the served support-v4 (r7) ViewPager has no page transformers, and a null one changes nothing
		// The banner height is a quarter of the screen height, so a 1920 px tall screen gives 480
		// px.
		double pageirmgh = AppConfig.getScreenHeight(this)*0.25;   //按屏幕高度计算出图片自适应的高度
		// The third argument is the computed pixel height, truncated to int.
		pageradapter = new AdPagerAdapter(this, ad_list,(int) pageirmgh);
		adViewPager.setAdapter(pageradapter);// 设置轮播图片适配器 AdPagerAdapter
		adViewPager.setOnPageChangeListener(pagechangeListener);//轮播图片监听事件
		
	}
	
	//初始化界面控件
	private void initView() {
		tv_more = (TextView) findViewById(R.id.tv_more);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_city = (TextView) findViewById(R.id.tv_city);
		iv_back.setOnClickListener(viewClick);
		tv_city.setOnClickListener(viewClick);
		tv_more.setOnClickListener(viewClick);
		
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new TrafficFmAdapter(TrafficFMActivity.this, data);
		gridView.setAdapter(adapter);
		sv_content = (PullToRefreshScrollView) findViewById(R.id.sv_content);
		// Only the pull-from-end gesture is enabled, so user pulls reach onPullUpToRefresh to load
		// the next page.
		sv_content.setMode(Mode.PULL_FROM_END);
		sv_content.setOnRefreshListener(OnRefresh);
		jiaoxue_loadView = (LoadTipView) findViewById(R.id.jiaoxue_loadView);
		jiaoxue_loadView.setEmptyCanPullRefresh(true);
		// The load view is tied to the grid so its loading, empty and failed states stand in for
		// the grid's content.
		jiaoxue_loadView.setRelevanceView(gridView);
		
		ll_zhibo = (LinearLayout) findViewById(R.id.ll_zhibo);
		// Assumes ll_zhibo has at least four children. Each tile starts hidden until the
		// hot-channel reply fills it.
		for (int i = 0; i < 4; i++) {
			channelViews[i] = ll_zhibo.getChildAt(i);
			channelViews[i].setVisibility(View.INVISIBLE);
		}
		options = ImageOptions.createOptions(R.drawable.hot_icon_moren);
		// Width and height are both read from the same dimension resource, so the requested image
		// size is square.
		imgW = getResources().getDimensionPixelOffset(R.dimen.fm_item_img_h);
		imgH = getResources().getDimensionPixelOffset(R.dimen.fm_item_img_h);
	}
	//首页列表 下拉刷新，上拉加载控制
	private OnRefreshListener2<ScrollView> OnRefresh = new OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// A fresh load restarts paging at 0 but here only reloads the ads. The room list is
			// left as it is.
			isRefreshDown = true;
			rp_start = 0;
			GetAD();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			isRefreshDown = false;
			// With 20 rooms already shown, the next page is requested from start 20 with limit 10.
			rp_start = data.size();
			getzhibo(cityId, 2);
		}
	};
	//iv_back tv_city tv_more点击监听
	private android.view.View.OnClickListener viewClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Matches by view id, so each of the three registered views gets its own branch.
			if (v.getId() == iv_back.getId()) {
				finishActivity();
			} else if (v.getId() == tv_city.getId()) {
				ActivityLauncher.startChoiceCity(TrafficFMActivity.this);
			} else if (v.getId() == tv_more.getId()) {
				// Passes the current city id and the displayed city name to the full channel list.
				ActivityLauncher.startTrafficMoreByCity(TrafficFMActivity.this, cityId, tv_city.getText().toString());
			}
		}
	};
	
	
	

	
	//轮播图片切换事件监听
	private ViewPager.OnPageChangeListener pagechangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			thispagernum = position;
			// Highlights the dot for the new page. Resetting the timer makes a manual swipe delay
			// the next auto-advance by a full five seconds.
			CommonUtils.selectFmDot(position,imageViews);
			handler.removeMessages(handlerwhat);
			handler.sendEmptyMessageDelayed(handlerwhat,handlerDelayed);
			ad_title.setText(((AdItem) ad_list.get(position)).getTitle());
		
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	//轮播图片 自动切换监听事件
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handlerwhat:
				handler.removeMessages(handlerwhat);
				// Wraps to the first page after the last one. With 3 ads and page 2 shown, 2+1>=3
				// gives 0. With 3 ads and page 1 shown, it gives 2.
				if(thispagernum+1>=ad_list.size()){
					thispagernum = 0;
					
				}else{
					thispagernum = thispagernum + 1;
				}
				// Changing the page fires onPageSelected, which schedules the next message, so the
				// rotation keeps going without rescheduling here.
				adViewPager.setCurrentItem(thispagernum);
				break;
			}
		};
	};
	
	
	//网络请求回调
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception ex, int requestCode) {
			// Only a failed room-list page stops the pull animation. The failed view is shown only
			// for a fresh load, so an error during load-more keeps the rooms already listed.
			if (requestCode == 145) {
				sv_content.onRefreshComplete();
				if (isRefreshDown)
					jiaoxue_loadView.showLoadFailed();

			}
			// Every request code also gets user feedback. An unknown error shows its message in a
			// dialog, and the other kinds show a short toast.
			if (ex instanceof ApiUnknownException) {
				DialogUtils.showErrorMessage(TrafficFMActivity.this, ex.getMessage());
			} else if (ex instanceof ApiErrorException) {
				CommonUtils.showShortToast(TrafficFMActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(TrafficFMActivity.this, getString(R.string.link_fall));
			}
		}

		public void onCancel() {

		}

		@Override
		public void onComplete(String json, int requestCode) {
			// Both getfm and getzhibo with type 1 use code 144, so either reply fills the
			// hot-channel tiles.
			if (requestCode == 144) {
				CommonUtils.logDebug("aaa", json);
				accident_fm_num(json);
			}
			if (requestCode == 145) {
				accident_fm_num2(json);

			} else if (requestCode == 143) {
				city_list(json);

			//轮播
			} else if (requestCode == 43) {
                                    if(ad_list==null){ //刷新广告列表
                                                    ad_list = new ArrayList();
                                            }
                                            // The banner is cleared before the null check, and the
                                            // adapter, dots, title and timer are updated only when
                                            // parsing returns a list.
                                            List cur = JsonParser.parseArticles(json);
                                            ad_list.clear();
                                            if(cur!=null){
                                                    ad_list.addAll(cur);                           //list 集合中要赋值的图片集
                                                    pageradapter.notifyDataSetChanged();
                                                    //轮播图片指示器初始化（添加指示器dot图标）
                                                    imageViews = CommonUtils.addIndicatorDots(pointlayout,ad_list.size(),TrafficFMActivity.this,lParams);
                                                    CommonUtils.selectFmDot(0,imageViews);
                                                    if (ad_list.size() > 0) {
                                                            ad_title.setText(((AdItem) ad_list.get(0)).getTitle());
                                                    }
                                                    // Any pending advance is dropped before the first
                                                    // one is scheduled, so repeated ad loads never leave
                                                    // two timers running.
                                                    handler.removeMessages(handlerwhat);
                                                    handler.sendEmptyMessageDelayed(handlerwhat,handlerDelayed);
                                            }
			}
			
		}
	};

	private void getcity() {
		SharedPreferences share = getSharedPreferences("fm_load", Context.MODE_PRIVATE);
		cityName = share.getString("name", "");
		cityId = share.getString("id", "");
		 // Only the saved name is tested. When it is empty, the saved id is replaced by the
		 // default id as well.
		 if (cityName.equals("")) {
		 cityName = "广东";
		 cityId = "1215";
		 }
		tv_city.setText(cityName);
		
		isRefreshDown = true;
		// Starts both the hot-channel request and the first room-list page for the chosen city.
		getfm();
		//请求电台FM 直播间列表
		getzhibo(cityId, 2);
	}

	

	private void getfm() {
		// The city id is part of the path. The reply asks for page 1 with up to 30 channels and is
		// handled as code 144.
		String url = "https://api.open.qingting.fm/v6/media/categories/5/channels/order/0/attr/" + cityId
				+ "/curpage/1/pagesize/30";
		RequestParams params = new RequestParams();
		// Reads the token from the current user, so a logged-in user must be set before this runs.
		params.put("access_token", MyApplication.getInstance().getUser().getToken());
		ApiClient.sendRequest(url, 144, params, httpListener);
	}

	//获取城市列表  目前 没用到 
	private void getcityID() {
		RequestParams params = ApiClient.createParams("city_list");
		params.put("district", "city");
		ApiClient.sendRequest("https://api.server.example/index.php", 143, params, httpListener);
	}

	// 判断是否为指定的几个ID之一
	private boolean check_id(String id) {
		// Exact string comparison against four fixed ids. A null id throws.
		if (id.equals("1259") || id.equals("469") || id.equals("1262") || id.equals("1267")) {
			return true;
		}
		return false;
	}

	final void getzhibo(String cityid, int type) {
		RequestParams params = ApiClient.createParams("accident_fm");
		params.put("token", MyApplication.getInstance().getUser().getLoginToken());
		params.put("type", type);
		params.put("city_id", cityid);
		
		// Type 1 asks for hot channels without paging (code 144). Type 2 adds start and limit for
		// a room-list page (code 145). Any other type sends nothing.
		if (type == 1)
			ApiClient.sendRequest("https://api.server.example/index.php", 144, params, httpListener);
		if (type == 2) {
			params.put("start", rp_start);
			params.put("limit", rp_limit);
			ApiClient.sendRequest("https://api.server.example/index.php", 145, params, httpListener);

		}
	}
	//请求电台FM 直播间列表  返回数据赋值处理
	protected void accident_fm_num(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = jsonObject.getJSONArray("data");
			// All tiles are hidden first so tiles from an earlier city do not stay on screen when
			// the new reply fails partway.
			channelViews[0].setVisibility(View.INVISIBLE);
			channelViews[1].setVisibility(View.INVISIBLE);
			channelViews[2].setVisibility(View.INVISIBLE);
			channelViews[3].setVisibility(View.INVISIBLE);
			// An empty channel array hides the whole hot section and leaves the tiles untouched.
			if (array.length() > 0) {
				ll_zhibo.setVisibility(View.VISIBLE);
			} else {
				ll_zhibo.setVisibility(View.GONE);
				return;
			}
			for (int i = 0; i < 4; i++) {
				JSONObject object = null;
				// For this one city id the four tiles take array entries 3, 0, 7 and 2 in that
				// order, so the array needs at least 8 entries. Other cities take entries 0 to 3.
				// A missing entry throws JSONException, which ends the loop and leaves the later
				// tiles hidden.
				if (cityId.equals("1215")) {
					if (i == 0) {
						object = array.getJSONObject(3);
					}
					if (i == 1) {
						object = array.getJSONObject(0);
					}
					if (i == 2) {
						object = array.getJSONObject(7);
					}
					if (i == 3) {
						object = array.getJSONObject(2);
					}
				} else {
					object = array.getJSONObject(i);
				}
				UserProfile profile = new UserProfile();
				profile.setEmail(object.optString("description"));

				// org.json returns the string "null" for a JSON null, and that case leaves the
				// image URL empty.
				if (object.optString("thumbs").equals("null")) {
					profile.setName("");
				} else {
					profile.setName(object.getJSONObject("thumbs").optString("200_thumb"));
				}
				profile.setPhone(object.optString("title"));

				// optLong gives 0 when mediainfo has no id. This id is used both to build the
				// stream address and as the nickname.
				String id = String.valueOf(object.optJSONObject("mediainfo").optLong("id"));
				profile.setAvatar("http://hls.qingting.fm/live/" + id + ".m3u8?deviceid=019234870129384710&format=mpegts");
				profile.setNickname(id);
				// Stores the tile's slot index 0 to 3 in the profile.
				profile.setGender(i);
				
				View view = channelViews[i];
				ImageView iVImage = (ImageView) view.findViewById(R.id.iv_img);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				tvName.setText(object.optString("title"));
				// The thumbnail URL saved in the profile name is resized to the tile image size
				// before loading.
				String url = ImageOptions.buildImageUrl(profile.getName(), imgW, imgH, 2);
				ImageLoader.getInstance().displayImage(url, iVImage, options);
				view.setVisibility(View.VISIBLE);
				// The profile is kept on the view so the click handler reads the exact channel
				// this tile was built from.
				view.setTag(profile);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UserProfile p = (UserProfile) v.getTag();
						ActivityLauncher.startTrafficMore(TrafficFMActivity.this, cityId, tv_city.getText().toString(), p);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//请求电台FM 直播间列表 返回数据赋值处理
	protected void accident_fm_num2(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			JSONArray array = jsonObject2.getJSONArray("list");
			List<UserProfile> temp = new ArrayList<UserProfile>();
			// Profile fields are reused to carry room data: description, image, title, stream url
			// and id.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				UserProfile profile = new UserProfile();
				profile.setEmail(object.optString("desc"));
				profile.setName(object.optString("image"));
				profile.setPhone(object.optString("title"));
				profile.setAvatar(object.optString("url"));
				profile.setNickname(object.optString("id"));
				temp.add(profile);
			}
			// A fresh load replaces the list. A load-more that returns no rooms keeps the list and
			// shows a no-more-data toast instead.
			if (isRefreshDown) {
				data.clear();
			}
			if (temp != null && temp.size() > 0) {
				data.addAll(temp);
			} else if(!isRefreshDown) {
				CommonUtils.showShortToast(TrafficFMActivity.this, getString(R.string.no_more_data));
			}
			adapter.notifyDataSetChanged();
			// A fresh load scrolls back to the top. Only load-more needs onRefreshComplete,
			// because only pull-up starts the animation.
			if (isRefreshDown) {
				sv_content.scrollTo(0, 0);
			} else {
				sv_content.onRefreshComplete();
			}
			// The empty message depends on the whole list, not on this page. An empty load-more
			// after 10 rooms still hides the load view.
			if (data.size() == 0) {
				jiaoxue_loadView.showMessage(getString(R.string.no_data));
			} else {
				jiaoxue_loadView.hide();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Bad JSON still stops the pull animation, and shows the failed view only for a fresh
			// load.
			sv_content.onRefreshComplete();
			if (isRefreshDown)
				jiaoxue_loadView.showLoadFailed();
		}
	}

	//请求某一城市电台FM 列表
	protected void city_list(String json) {
		try {
			// Looks up the city id by matching the displayed city name exactly. The first matching
			// entry wins.
			String tempCityName = tv_city.getText().toString();
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			JSONArray array = jsonObject2.getJSONArray("list");
			String tempCityid = null;
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				if (object.optString("name").equals(tempCityName)) {
					tempCityid = object.optString("id");
					break;
				}
			}
			// No match keeps the current city and only updates the load view from the rooms
			// already shown.
			if (tempCityid == null) {
				Toast.makeText(this, "此城市暂无FM电台", Toast.LENGTH_SHORT).show();
				if (data.size() == 0) {
					jiaoxue_loadView.showMessage(getString(R.string.no_data));
				} else {
					jiaoxue_loadView.hide();
				}
				return;
			}
			cityId = tempCityid;
			MyApplication.getInstance().setLastLoginType(cityId);
			// The new id is stored before both requests, so later paging and clicks use it.
			getzhibo(tempCityid, 1);
			getzhibo(tempCityid, 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 102 carries the picked city as the cityName and cityId extras.
		if (resultCode == 102 && data != null) {
			String cityNameNow = data.getStringExtra("cityName");
			String cityIdNow = data.getStringExtra("cityId");
			// Both extras must be non-empty before the city is switched and saved. After that,
			// the hot-channel request and the first page of the list are sent again.
			if (!StringUtils.isEmpty(cityNameNow) && !StringUtils.isEmpty(cityIdNow)) {
				tv_city.setText(cityNameNow);
				cityId = cityIdNow;
				MyApplication.getInstance().setUserName(cityNameNow);
				MyApplication.getInstance().setLastLoginType(cityIdNow);
				isRefreshDown = true;
				getfm();
				// The offset is reset before the page request, so the first page of the new city
				// starts at 0.
				rp_start = 0;
				getzhibo(cityId, 2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending banner advance so the Handler does not change the pager after the
		// screen is destroyed.
		handler.removeMessages(handlerwhat);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before initView, and initView and initAdView must run before any reply
		// arrives, since the callbacks use the adapters, the dots layout and the load view.
		setContentView(R.layout.trafficfmactivity);
		
		//初始化控件  设置监听
		initView();
		//初始化轮播图控件 
		initAdView();
		//获取网络图片  获取轮播图片列表（服务器）
		GetAD();
		// Shows loading before the room request starts. The 145 reply or its error then replaces
		// this state.
		jiaoxue_loadView.showLoading();
		getcity();
	}

}
