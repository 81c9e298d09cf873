/*
 * Product detail screen. It checks the goodsId extra, shows a loading tip and requests the detail
 * with code 140. parseDetail turns the response into title, price, stock, image pager and spec
 * choices, and stores the two detail links in static fields. Quantity changes are kept between 1
 * and the parsed stock. Add to cart sends request 141 with the chosen quantity and spec, and buy
 * opens the order submission screen; both are refused while stock is 0 or less. One callback
 * serves both request codes. A result carrying "pay" is forwarded to the previous screen and
 * closes this one.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ProductPagerAdapter;
import com.dalralio.lawyerapp.model.AdItem;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情：图片轮播、名称、积分价格、库存、规格、数量；加入购物车(141)或立即兑换(提交订单界面，请求码0)。
 * 图文详情和规格参数的链接存在静态字段里，由 GoodsDetailActivity2 的两个 GoodsDetailFragment 读取。
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	/** 图文详情链接 */
	public static String goodsimgtexturl;
	/** 规格参数链接 */
	public static String goodsspecurl;

	private ImageView iv_back, dingdan;
	private TextView tv_minus, tv_plus;
	private ViewPager vp_images;
	TextView tv_title, tv_price, tv_stock, tv_num;
	LinearLayout ll_spec, layout_content;
	private LinearLayout ll_imgtext;
	private TextView tv_add_cart, tv_buy;
	LoadTipView loadView;

	String goodsId;
	/**
	 * Passed on to the second detail screen; defaults to 1.
	 */
	private int type;
	/** 库存，数量不能超过它 */
	int stock = 0;
	/**
	 * Starts at 1, and plus only raises it while it is below stock; before the detail arrives
	 * stock is 0, so plus is refused.
	 */
	int goodsNum = 1;
	/** 选中的规格，没有规格时为空串 */
	String specValue = "";
	/**
	 * AdItems built from the img_url paths, shown in the image pager.
	 */
	List imageList = new ArrayList();
	/**
	 * Spec TextViews in display order, kept so the selection can be recoloured.
	 */
	List specViews = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		goodsId = getIntent().getStringExtra("goodsId");
		type = getIntent().getIntExtra("type", 1);
		// Leaving before initView means no request is sent without an id.
		if (StringUtils.isEmpty(goodsId)) {
			CommonUtils.showShortToast(this, "抱歉，商品信息有误");
			finish();
			return;
		}
		initView();
		loadView.showLoading();
		getData();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		dingdan = (ImageView) findViewById(R.id.dingdan);
		vp_images = (ViewPager) findViewById(R.id.vp_images);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_stock = (TextView) findViewById(R.id.tv_stock);
		ll_spec = (LinearLayout) findViewById(R.id.ll_spec);
		tv_minus = (TextView) findViewById(R.id.tv_minus);
		tv_plus = (TextView) findViewById(R.id.tv_plus);
		tv_num = (TextView) findViewById(R.id.tv_num);
		ll_imgtext = (LinearLayout) findViewById(R.id.ll_imgtext);
		tv_add_cart = (TextView) findViewById(R.id.tv_add_cart);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);

		iv_back.setOnClickListener(this);
		dingdan.setOnClickListener(this);
		tv_minus.setOnClickListener(this);
		tv_plus.setOnClickListener(this);
		ll_imgtext.setOnClickListener(this);
		tv_add_cart.setOnClickListener(this);
		tv_buy.setOnClickListener(this);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(layout_content);
		tv_num.setText(String.valueOf(goodsNum));
	}

	private void getData() {
		RequestParams params = ApiClient.createParams("getGoodsDetail");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("goods_id", goodsId);
		// Both requests share one callback and are told apart by code: 140 for the detail, 141 for
		// the cart.
		ApiClient.sendRequest("https://api.example/index.php", 140, params, httpListener);
	}

	private void addToCart() {
		// The dialog is dismissed in the callback for 141 or in onError.
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("addToShopingCart");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("goods_id", goodsId);
		params.put("number", goodsNum);
		params.put("spec_str", specValue);
		ApiClient.sendRequest("https://api.example/index.php", 141, params, httpListener);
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
		case R.id.tv_minus:
			if (goodsNum > 1) {
				goodsNum--;
				tv_num.setText(String.valueOf(goodsNum));
			}
			break;
		case R.id.tv_plus:
			// With stock 3 the count can reach 3; the next tap shows the stock-short toast
			// instead.
			if (goodsNum < stock) {
				goodsNum++;
				tv_num.setText(String.valueOf(goodsNum));
			} else {
				CommonUtils.showShortToast(this, getString(R.string.goods_stock_short));
			}
			break;
		case R.id.ll_imgtext:
			ActivityLauncher.startGoodsDetailV2(this, goodsId, type);
			break;
		case R.id.tv_add_cart:
			if (checkStock())
				addToCart();
			break;
		case R.id.tv_buy:
			// Buying passes id, quantity and the selected spec straight to the order screen
			// without a request here.
			if (checkStock())
				ActivityLauncher.startSubmitOrderIntegral(this, goodsId, goodsNum, specValue);
			break;
		default:
			break;
		}
	}

	private boolean checkStock() {
		// Blocks both actions for a sold-out product, and also before the detail has loaded, while
		// stock is still 0.
		if (stock <= 0) {
			CommonUtils.showShortToast(this, getString(R.string.goods_sold_out));
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 提交订单界面带回"pay"：jifen 兑换成功去看订单，pay 兑换失败回商城；两者都关闭详情并把结果交给上一界面
		if (requestCode == 0 && data != null && data.getStringExtra("pay") != null) {
			setResult(0, data);
			finish();
		}
	}

	/** 规格单选：选中的高亮 */
	final void showSpecs(JSONArray specs) {
		// Rebuilds from scratch, so parsing again does not duplicate spec views.
		ll_spec.removeAllViews();
		specViews.clear();
		for (int i = 0; specs != null && i < specs.length(); i++) {
			// The final local copy is captured by the click listener, so each view selects its own
			// value.
			final String value = specs.optString(i);
			TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.goods_spec_item, ll_spec, false);
			tv.setText(value);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectSpec(value);
				}
			});
			ll_spec.addView(tv);
			specViews.add(tv);
		}
		// The first spec is preselected; with no specs specValue becomes the empty string.
		selectSpec(specViews.isEmpty() ? "" : specs.optString(0));
	}

	final void selectSpec(String value) {
		specValue = value;
		for (int i = 0; i < specViews.size(); i++) {
			TextView tv = (TextView) specViews.get(i);
			// The highlight is chosen by comparing each view's text with value.
			tv.setTextColor(getResources().getColor(
					tv.getText().toString().equals(value) ? R.color.app_maincolor : R.color.law_black));
		}
	}

	final boolean parseDetail(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Any result other than "success" counts as failure and leaves the views unchanged.
			if (!json.optString("result").equals("success")) {
				return false;
			}
			// A missing data object throws on first use and is caught below, returning false just
			// as malformed JSON does.
			JSONObject data = json.optJSONObject("data");
			tv_title.setText(data.optString("title"));
			tv_price.setText(data.optString("price"));
			// Stock comes from "number"; a missing value gives 0, which blocks cart and buy.
			stock = data.optInt("number");
			tv_stock.setText(getString(R.string.goods_stock, stock));
			// Static, so they hold the links from whichever detail loaded last.
			goodsimgtexturl = data.optString("imgtext_url");
			goodsspecurl = data.optString("spec_url");

			imageList.clear();
			JSONArray imgs = data.optJSONArray("img_url");
			for (int i = 0; imgs != null && i < imgs.length(); i++) {
				AdItem item = new AdItem();
				// Each img_url entry must be an object; a non-object entry makes optJSONObject
				// return null, and the exception fails the whole parse.
				item.setImage(imgs.optJSONObject(i).optString("path"));
				imageList.add(item);
			}
			vp_images.setAdapter(new ProductPagerAdapter(this, imageList, AppConfig.getScreenWidth(this)));
			showSpecs(data.optJSONArray("spec"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode == 140) {
				// A parse failure shows the info-error tip rather than the load-failed state.
				if (parseDetail(result)) {
					loadView.hide();
				} else {
					loadView.showTip(getString(R.string.goods_info_error));
				}
			} else if (requestCode == 141) {
				CommonUtils.dismissLoadingDialog();
				SelectItem back = JsonParser.parseResult(result);
				// On failure the server's reason is shown when present, otherwise a generic
				// failure text.
				if (back.isChecked()) {
					CommonUtils.showShortToast(GoodsDetailActivity.this, getString(R.string.goods_cart_added));
				} else if (StringUtils.isEmpty(back.getText())) {
					CommonUtils.showShortToast(GoodsDetailActivity.this, getString(R.string.goods_cart_failed));
				} else {
					CommonUtils.showShortToast(GoodsDetailActivity.this, back.getText());
				}
			}
		}

		@Override
		public void onError(Exception error, int requestCode) {
			// A failed detail load shows the failed tip, while a failed cart request only closes
			// the dialog.
			if (requestCode == 140) {
				loadView.showLoadFailed();
			} else {
				CommonUtils.dismissLoadingDialog();
			}
			// The message is chosen by exception type for either request code.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(GoodsDetailActivity.this, error.getMessage());
			} else if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(GoodsDetailActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(GoodsDetailActivity.this, getString(R.string.link_fall));
			}
		}
	};
}
