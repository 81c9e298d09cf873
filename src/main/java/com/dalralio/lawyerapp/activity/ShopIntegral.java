/*
 * Home page of the points mall. On start it sends three independent requests (points balance,
 * category rows and recommended goods), and one callback handles every reply by request code. Only
 * the recommended-goods reply (134) drives the load view, so the page shows loading until that
 * list arrives or fails. Tapping a recommended row or its buy button opens the same goods detail.
 * A detail screen that returns "pay" = "jifen" under request code 0 starts a fresh points request,
 * which also updates the cached user's points.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ShopIntegralGoodsAdapter;
import com.dalralio.lawyerapp.callback.BuyGoodsCallback;
import com.dalralio.lawyerapp.model.CategoryGroup;
import com.dalralio.lawyerapp.model.GoodsItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.MyListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城首页：我的积分、商品分类（每行4个）、推荐商品；可进入搜索、我的订单。
 * 请求：133 分类，134 推荐，120 积分。
 */
public class ShopIntegral extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back, dingdan;
	private TextView tv_search;
	TextView tv_integral;
	LinearLayout ll_classify;
	private MyListView lv_goods;
	LoadTipView loadView;

	/**
	 * Shared with the adapter by reference; it is cleared and refilled on each recommended-goods
	 * reply.
	 */
	List goodsList = new ArrayList();
	ShopIntegralGoodsAdapter adapter;
	private DisplayImageOptions classifyOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_integral);
		initView();
		loadView.showLoading();
		// The three requests are not chained, so their replies may arrive in any order; each reply
		// updates only its own views.
		getIntegral();
		getClassify();
		getTuijian();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		dingdan = (ImageView) findViewById(R.id.dingdan);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		ll_classify = (LinearLayout) findViewById(R.id.ll_classify);
		iv_back.setOnClickListener(this);
		dingdan.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_integral.setOnClickListener(this);

		lv_goods = (MyListView) findViewById(R.id.lv_goods);
		adapter = new ShopIntegralGoodsAdapter(this, goodsList, buyGoodsCallback);
		lv_goods.setAdapter(adapter);
		lv_goods.setOnItemClickListener(itemClick);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(lv_goods);

		classifyOptions = ImageOptions.createOptions(R.drawable.shopping_pic_default);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.dingdan:
			ActivityLauncher.startMyOrder(this);
			break;
		case R.id.tv_search:
			ActivityLauncher.startSearchGood(this);
			break;
		case R.id.tv_integral:
			ActivityLauncher.startJifenList(this);
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes goodsList directly, the same list the adapter shows.
			GoodsItem item = (GoodsItem) goodsList.get(position);
			ActivityLauncher.startGoodsDetail(ShopIntegral.this, item.getId(), 1);
		}
	};

	private BuyGoodsCallback buyGoodsCallback = new BuyGoodsCallback() {
		@Override
		public void BuyGoods(int position) {
			// The buy button does not buy in place; like a row tap, it opens the detail page with
			// the item id and 1.
			GoodsItem item = (GoodsItem) goodsList.get(position);
			ActivityLauncher.startGoodsDetail(ShopIntegral.this, item.getId(), 1);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 商品详情(请求码0)带回"pay"=jifen 表示已兑换成功，积分已变，重新获取
		if (requestCode == 0 && data != null && "jifen".equals(data.getStringExtra("pay"))) {
			getIntegral();
		}
	}

	private void getIntegral() {
		RequestParams params = ApiClient.createParams("getUserJifen");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		// Needs a logged-in user, since the token is read from getUser().
		params.put("utype", "1");
		ApiClient.sendRequest("https://api.example/index.php", 120, params, httpListener);
	}

	private void getClassify() {
		RequestParams params = ApiClient.createParams("onlineGoodsClassify");
		params.put("gtype", "2");
		ApiClient.sendRequest("https://api.example/index.php", 133, params, httpListener);
	}

	private void getTuijian() {
		RequestParams params = ApiClient.createParams("onlineGoodsTuijian");
		params.put("gtype", "2");
		ApiClient.sendRequest("https://api.example/index.php", 134, params, httpListener);
	}

	/** 每组一行，每行4个分类，点击进入该分类的商品列表 */
	final void showClassify(List groups) {
		// Clearing first makes a repeated call rebuild the rows instead of adding duplicates.
		ll_classify.removeAllViews();
		for (int i = 0; i < groups.size(); i++) {
			CategoryGroup group = (CategoryGroup) groups.get(i);
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			List items = group.getItems();
			for (int j = 0; j < items.size(); j++) {
				// Final so that each click listener keeps its own category rather than the loop's
				// last one.
				final CategoryGroup item = (CategoryGroup) items.get(j);
				View cell = LayoutInflater.from(this).inflate(R.layout.shop_classify_item, row, false);
				ImageView iv_img = (ImageView) cell.findViewById(R.id.iv_img);
				TextView tv_name = (TextView) cell.findViewById(R.id.tv_name);
				tv_name.setText(item.getTitle());
				ImageLoader.getInstance().displayImage(item.getImage(), iv_img, classifyOptions);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityLauncher.startIntegralGoodsList(ShopIntegral.this, item.getTitle(), item.getGcid());
					}
				});
				// Zero width with weight 1 makes the cells share a row equally: four cells take a
				// quarter each, and a row of three takes a third each.
				row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			ll_classify.addView(row);
		}
	}

	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode == 120) {
				try {
					JSONObject json = new JSONObject(result);
					// A non-success result leaves the points view and the cached user unchanged;
					// parse errors are dropped the same way.
					if (json.optString("result").equals("success")) {
						// The value is truncated when stored and shown, so 12.7 becomes 12; a
						// missing field gives NaN from optDouble, which casts to 0.
						double integral = json.optDouble("integral");
						MyApplication.getInstance().getUser().setIntegral((int) integral);
						tv_integral.setText(String.valueOf((int) integral));
					}
				} catch (Exception e) {
				}
			} else if (requestCode == 133) {
				List groups = JsonParser.parseCategoryGroups(result);
				// A null parse leaves the current category rows in place.
				if (groups != null) {
					showClassify(groups);
				}
			} else if (requestCode == 134) {
				// Cleared before parsing, so a null or empty parse ends in the no-data message
				// rather than stale goods.
				goodsList.clear();
				List list = JsonParser.parseProducts(result);
				if (list != null) {
					goodsList.addAll(list);
				}
				adapter.notifyDataSetChanged();
				if (goodsList.size() == 0) {
					loadView.showMessage(getString(R.string.no_data));
				} else {
					loadView.hide();
				}
			}
		}

		@Override
		public void onError(Exception error, int requestCode) {
			// Only the recommended list drives the load view; failed points or category requests
			// just show the message below.
			if (requestCode == 134) {
				loadView.showLoadFailed();
			}
			if (error instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(ShopIntegral.this, error.getMessage());
			} else if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(ShopIntegral.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(ShopIntegral.this, getString(R.string.link_fall));
			}
		}
	};
}
