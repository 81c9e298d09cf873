/*
 * Order-submission screen: it loads three HTML descriptions and two prices for the consultation id
 * taken from the intent, lets the user pick one of three options, a coupon, a language and an
 * optional third-party phone, and then submits an order. onCreate validates zixunId, runs initView
 * and calls getData. The shared httpListener handles both the detail reply (request code 87) and
 * the order reply (request code 72), telling them apart by request code. Selection state sits in
 * fields such as zixun_type, xiadan_type, languageStr and the price doubles; setPriceView
 * recomputes the prices and toOrder copies everything into infoMap before sending. The submit area
 * stays invisible until the detail load succeeds and setData has applied defaults.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.BottomPopup;
import com.dalralio.lawyerapp.widget.LoadTipView;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;

public class LayerSubmitOrderActivity extends BaseActivity {
	
	TextView xiadan;
	TextView agree_xieyi;
	
	private LinearLayout ll_coupon;
	private LinearLayout ll_language;
	private LinearLayout ll_zixun1;
	private LinearLayout ll_zixun2;
	private LinearLayout ll_zixun3;
	private LinearLayout ll_zixun4;
	private LinearLayout ll_xiadan;
	private LinearLayout ll_agree_xieyi;
	private TextView tv_coupon_money;
	private TextView tv_putong;
	
	LinearLayout ll_tijiao;
	
	private ImageView back;
	private TextView submit;
	
	private ScrollView sv_content;
	
	ImageView zixun1;
	ImageView zixun2;
	ImageView zixun3;
	private ImageView zixun4;
	TextView title_zixun1;
	TextView title_zixun2;
	TextView title_zixun3;
	
	private TextView xieyi;
	
	private TextView tv_shifu;
    private TextView tv_xufu;
    private RelativeLayout view_xufu;
    private TextView tv_language;
    EditText et_phone_num;
    
    /**
     * Stays null until the first toOrder call, which builds a new map each time. A successful
     * order reply then adds orderid and pay_orderno to it before passing it to the next screen.
     */
    HashMap infoMap;
    
    String zixunId = "";
    String zixunTypeName = "";
    /**
     * HTML texts for options 0, 1 and 2, filled from content, content1 and content2 of the detail
     * reply and rendered through setMiaoshuText.
     */
    String miaoshu1 = "";
    String miaoshu2 = "";
    String miaoshu3 = "";
    
    /**
     * Prices for options 0 and 1, read from money and money1; option 2 has no price. optDouble
     * yields NaN when a key is absent, and setPriceView turns NaN into 0.
     */
    double jiage1 = 0.0;
    double jiage2 = 0.0;
    
    /**
     * 0 and 1 lead to an order on submit; 2 instead opens the talk screen.
     */
    int zixun_type = 0;//0,1,2
    /**
     * Flipped by the ll_xiadan toggle and also driven by the phone field's watcher. While it is
     * true, toOrder requires a phone number and marks the order as paid by another person.
     */
    boolean xiadan_type = false;//默认未选中
    boolean xieyi_type = true;//默认选中
    /**
     * xufuPrice is the chosen option's price and shifuPrice is that price minus the coupon,
     * floored at 0. Only setPriceView writes either field.
     */
    private double xufuPrice = 0.0;
    private double shifuPrice = 0.0;
    /**
     * Set from the coupon screen's result. Without a coupon it stays empty and is sent as an empty
     * cid with a discount of 0.0.
     */
    private String youhuijianId = "";
    private double youhuijianPrice = 0.0;
    
    /**
     * Empty until setData picks languages[0]. toOrder refuses to submit while it is empty.
     */
    private String languageStr = "";
    
    /**
     * Created on the first showSelectLanguageDialog call and reused on every later call.
     */
    private BottomPopup myPwDialog;
    
    LinearLayout ll_cp;
    LinearLayout ll_xy;
    LinearLayout ll_bottom;
    TextView tv_baojie;
    
    
    LoadTipView loadView;
    
    /**
     * One listener shared by every clickable view registered in initView, dispatched on the view
     * id.
     */
    private View.OnClickListener click = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_back:
				finishActivity();
				break;
			case R.id.tv_submit:
				// Only options 0 and 1 reach toOrder, so call_type is always filled there; option
				// 2 opens the talk screen instead.
				if(zixun_type == 0 || zixun_type == 1){
					toOrder();
				}else{
					ActivityLauncher.startLawyerTalk(LayerSubmitOrderActivity.this);
				}
				
				break;
			case R.id.xieyi:
				ActivityLauncher.startUseHelpDetail(LayerSubmitOrderActivity.this,"律师APP服务协议", "6");
				break;
			case R.id.ll_agree_xieyi:
				if(xieyi_type){
					agree_xieyi.setBackgroundResource(R.drawable.dingdan_ixon_wu);
					xieyi_type = false;
				}else{
					agree_xieyi.setBackgroundResource(R.drawable.dingdan_ixon_tongyi);
					xieyi_type = true;
				}
				break;
			case R.id.ll_zixun1:
				// Each option case restyles all three icons and titles so that only the tapped one
				// shows as selected. It then sets the row visibility and the description, and
				// option 0 and option 1 also refresh the prices.
				zixun1.setImageDrawable(getResources().getDrawable(R.drawable.regularconsultation_selected));
				zixun2.setImageDrawable(getResources().getDrawable(R.drawable.expertadvice));
				zixun3.setImageDrawable(getResources().getDrawable(R.drawable.meetconsulting));
				
				title_zixun1.setTextColor(getResources().getColor(R.color.text_color_green));
				title_zixun2.setTextColor(getResources().getColor(R.color.white));
				title_zixun3.setTextColor(getResources().getColor(R.color.white));
				
				ll_bottom.setVisibility(View.VISIBLE);
				tv_baojie.setVisibility(View.GONE);
				ll_cp.setVisibility(View.VISIBLE);
				ll_xy.setVisibility(View.VISIBLE);
				
				setMiaoshuText(miaoshu1);
				// zixun_type is stored before setPriceView so that toOrder and a later coupon
				// result see the same option.
				zixun_type = 0;
				setPriceView(zixun_type);
				break;
			case R.id.ll_zixun2:
				zixun1.setImageDrawable(getResources().getDrawable(R.drawable.regularconsultation));
				zixun2.setImageDrawable(getResources().getDrawable(R.drawable.expertadvice_selected));
				zixun3.setImageDrawable(getResources().getDrawable(R.drawable.meetconsulting));
				
				title_zixun1.setTextColor(getResources().getColor(R.color.white));
				title_zixun2.setTextColor(getResources().getColor(R.color.text_color_green));
				title_zixun3.setTextColor(getResources().getColor(R.color.white));
				
				ll_bottom.setVisibility(View.VISIBLE);
				tv_baojie.setVisibility(View.GONE);
				ll_cp.setVisibility(View.VISIBLE);
				ll_xy.setVisibility(View.VISIBLE);
				
				
				setMiaoshuText(miaoshu2);
				zixun_type = 1;
				setPriceView(zixun_type);
				break;
			case R.id.ll_zixun3:
				zixun1.setImageDrawable(getResources().getDrawable(R.drawable.regularconsultation));
				zixun2.setImageDrawable(getResources().getDrawable(R.drawable.expertadvice));
				zixun3.setImageDrawable(getResources().getDrawable(R.drawable.meetconsulting_selected));
				
				title_zixun1.setTextColor(getResources().getColor(R.color.white));
				title_zixun2.setTextColor(getResources().getColor(R.color.white));
				title_zixun3.setTextColor(getResources().getColor(R.color.text_color_green));
				
				
				// Option 2 hides the bottom price row and makes the coupon and agreement rows
				// INVISIBLE, which keeps their space. It skips setPriceView, so the stored prices
				// keep the previous option's values.
				tv_baojie.setVisibility(View.VISIBLE);
				ll_bottom.setVisibility(View.GONE);
				ll_cp.setVisibility(View.INVISIBLE);
				ll_xy.setVisibility(View.INVISIBLE);
				
				setMiaoshuText(miaoshu3);
				zixun_type = 2;
				break;
			case R.id.ll_zixun4:
				ActivityLauncher.startLayerPromote2(LayerSubmitOrderActivity.this,zixunId,zixunTypeName);
				break;
			case R.id.ll_coupon:
				// The chosen coupon comes back in onActivityResult under request code 21.
				ActivityLauncher.startCoupon(LayerSubmitOrderActivity.this,true,21);
				break;
			case R.id.ll_language:
				showSelectLanguageDialog();
				break;
			case R.id.ll_xiadan:
				if(xiadan_type){
					xiadan.setBackgroundResource(R.drawable.dingdan_ixon_wxz);
					xiadan_type = false;
				}else{
					xiadan.setBackgroundResource(R.drawable.dingdan_ixon_xuanxe);
					xiadan_type = true;
				}
				break;
			default:
				break;
			}
		}
    	
    };
    
    /**
     * Requests the detail for zixunId under request code 87. The reply fills the descriptions and
     * prices, and a failure switches loadView to its failed state.
     */
    private void getData(){
		RequestParams p = ApiClient.createParams("zixunTypeDetail");
		p.put("advice_type", "1");
		p.put("law_id", zixunId);
		ApiClient.sendRequest("https://app.example/api/index.php",87,p,httpListener);
	}
	
	private ApiCallback httpListener = new ApiCallback(){
		public void onCancel() {
			CommonUtils.dismissLoadingDialog();
		}

		@Override
		public void onComplete(String result, int requestCode) {
			// Order reply: the order counts as placed only when both data.id and data.order_no are
			// non-empty.
			if (requestCode == 72) {
				CommonUtils.logDebug("aaa", result);
				CommonUtils.dismissLoadingDialog();
				try {
					JSONObject json = new JSONObject(result);
					JSONObject data = json.optJSONObject("data");
					String orderid = "";
					String pay_orderno = "";
					if(data != null){
						orderid = data.optString("id");
						pay_orderno = data.optString("order_no");
					}
					if(!(StringUtils.isEmpty(orderid)) && !(StringUtils.isEmpty(pay_orderno))){
						CommonUtils.logDebug("zixunTest", "orderid:" + orderid);
						CommonUtils.logDebug("zixunTest", "order_no:" + pay_orderno);
						// The server ids are added to the map toOrder built, so the next screen
						// receives both the submitted values and the order ids. finish() then
						// closes this screen.
						infoMap.put("orderid", orderid);
						infoMap.put("pay_orderno", pay_orderno);
						CommonUtils.showShortToast(LayerSubmitOrderActivity.this,"下单成功");
						
						ActivityLauncher.startLawyerPayLack(LayerSubmitOrderActivity.this,1,infoMap);
						finish();
					}else{
						// On failure the server's reason text is shown when present; otherwise a
						// generic failure toast appears, as it also does for unparsable JSON.
						String reason = json.optString("reason");
						if(!StringUtils.isEmpty(reason)){
							CommonUtils.showShortToast(LayerSubmitOrderActivity.this,reason);
						}else{
							CommonUtils.showShortToast(LayerSubmitOrderActivity.this,"下单失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showShortToast(LayerSubmitOrderActivity.this,"下单失败");
				}
				
			} else if (requestCode == 87) {
				// A missing data object or unparsable JSON makes the load fail. Missing single
				// keys do not, because optString gives an empty string and optDouble gives NaN.
				boolean loadSuccess = true;
				try {
					JSONObject json = new JSONObject(result);
					JSONObject data = json.optJSONObject("data");
					if(data != null){
						miaoshu1 = data.optString("content");
						miaoshu2 = data.optString("content1");
						miaoshu3 = data.optString("content2");
						jiage1 = data.optDouble("money");
						jiage2 = data.optDouble("money1");
					}else{
						loadSuccess = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadSuccess = false;
				}
				if(loadSuccess){
					// setData runs before the submit area becomes visible, so option 0 and the
					// first language are in place before the user can submit.
					setData();
					loadView.hide();
					ll_tijiao.setVisibility(View.VISIBLE);
				}else{
					loadView.showLoadFailed();
				}
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			CommonUtils.dismissLoadingDialog();
			if(requestCode == 87){
				loadView.showLoadFailed();
			}
			// The two checks are independent: an ApiUnknownException gets the message dialog and
			// also the link_fall toast from the else branch below.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(LayerSubmitOrderActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LayerSubmitOrderActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LayerSubmitOrderActivity.this, getString(R.string.link_fall));
			}
		}
	};
	
	/**
	 * Looks up every view, hides the submit area, ties loadView to the scroll view, and attaches
	 * the watcher and click listeners. It must run after setContentView and before getData, whose
	 * reply uses these views.
	 */
	private void initView(){
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		
		ll_tijiao = (LinearLayout) findViewById(R.id.ll_tijiao);
		ll_tijiao.setVisibility(View.INVISIBLE);
		
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(sv_content);
		
    	tv_xufu=(TextView)findViewById(R.id.tv_xufu);
        view_xufu = (RelativeLayout) findViewById(R.id.view_xufu);
    	ll_zixun1 = (LinearLayout) findViewById(R.id.ll_zixun1);
    	ll_zixun2 = (LinearLayout) findViewById(R.id.ll_zixun2);
    	ll_zixun3 = (LinearLayout) findViewById(R.id.ll_zixun3);
    	ll_zixun4 = (LinearLayout) findViewById(R.id.ll_zixun4);
    	ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        ll_language = (LinearLayout) findViewById(R.id.ll_language);
        ll_xiadan = (LinearLayout) findViewById(R.id.ll_xiadan);
        ll_agree_xieyi = (LinearLayout) findViewById(R.id.ll_agree_xieyi);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_cp = (LinearLayout) findViewById(R.id.ll_cp);
        ll_xy = (LinearLayout) findViewById(R.id.ll_xy);
    	
    	tv_coupon_money = (TextView) findViewById(R.id.tv_coupon_money);
    	tv_putong = (TextView) findViewById(R.id.tv_putong);
        back = (ImageView)findViewById(R.id.iv_back);
    	submit = (TextView) findViewById(R.id.tv_submit);
    	xiadan = (TextView) findViewById(R.id.xiadan);
    	agree_xieyi = (TextView) findViewById(R.id.agree_xieyi);
    	tv_baojie = (TextView) findViewById(R.id.tv_baojie);
        
        zixun1 = (ImageView) findViewById(R.id.zixun1);
        zixun2 = (ImageView) findViewById(R.id.zixun2);
        zixun3 = (ImageView) findViewById(R.id.zixun3);
        zixun4 = (ImageView) findViewById(R.id.zixun4);
        title_zixun1 = (TextView) findViewById(R.id.title_zixun1);
        title_zixun2 = (TextView) findViewById(R.id.title_zixun2);
        title_zixun3 = (TextView) findViewById(R.id.title_zixun3);
        xieyi=(TextView)findViewById(R.id.xieyi);
        tv_shifu=(TextView)findViewById(R.id.tv_shifu);
        tv_language = (TextView)findViewById(R.id.tv_language);
        et_phone_num = (EditText)findViewById(R.id.et_phone_num);
        et_phone_num.addTextChangedListener(new TextWatcher() {
    		
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		// The watcher overrides the toggle: any non-blank text ticks it, and clearing the
    		// field unticks it, whatever the toggle showed before.
    		@Override
    		public void afterTextChanged(Editable s) {
    			if(et_phone_num.getText().toString().trim().length()>0){
    				xiadan.setBackgroundResource(R.drawable.dingdan_ixon_xuanxe);
    				xiadan_type = true;
    			}else{
    				xiadan.setBackgroundResource(R.drawable.dingdan_ixon_wxz);
    				xiadan_type = false;
    			}
    		}
    	});
        
    	xieyi.setOnClickListener(click);
    	ll_zixun1.setOnClickListener(click);
    	ll_zixun2.setOnClickListener(click);
    	ll_zixun3.setOnClickListener(click);
    	ll_zixun4.setOnClickListener(click);
    	ll_coupon.setOnClickListener(click);
    	ll_language.setOnClickListener(click);
    	back.setOnClickListener(click);
    	submit.setOnClickListener(click);
    	ll_xiadan.setOnClickListener(click);
    	ll_agree_xieyi.setOnClickListener(click);
    }
	
	final void myPwDismiss() {
		if (myPwDialog != null) {
			myPwDialog.dismiss();
		}
	}
	
	/**
	 * Resets the screen to option 0 with its description and price, the first language, and the
	 * toggle off. It runs once, after a successful detail reply.
	 */
	final void setData() {
		setMiaoshuText(miaoshu1);
		zixun_type = 0;
		setPriceView(zixun_type);
		setLanguageView(0);
		xiadan.setBackgroundResource(R.drawable.dingdan_ixon_wxz);
		xiadan_type = false;
	}
	
	/**
	 * language indexes languages and must be 0 to 2. Setting languageStr here is what lets toOrder
	 * pass its language check.
	 */
	final void setLanguageView(int language) {
		languageStr = languages[language];
		tv_language.setText(languageStr);
	}
	
	final void setMiaoshuText(String miaoshu) {
		tv_putong.setText(Html.fromHtml(miaoshu));
	}
    
    /**
     * Example: jiage1 50.0 with a 20.0 coupon gives xufu 50.0 and shifu 30.0, while a 60.0 coupon
     * gives -10.0, which is clamped to 0. A typeId other than 0 or 1 keeps the previous xufuPrice.
     * NaN is checked after the subtraction, because NaN < 0 is false, so both fields end as 0
     * instead of NaN.
     */
    final void setPriceView(int typeId) {
    	if(typeId == 0){
    		xufuPrice = jiage1;
    	}else if(typeId == 1){
    		xufuPrice = jiage2;
    	}
    	
    	shifuPrice = subtractDecimal(xufuPrice, youhuijianPrice);
    	if(shifuPrice < 0){
    		shifuPrice = 0;
    	}
    	
    	if(Double.isNaN(shifuPrice)){
    		shifuPrice = 0;
    	}
    	if(Double.isNaN(xufuPrice)){
    		xufuPrice = 0;
    	}
    	
    	tv_shifu.setText(""+shifuPrice);
    	tv_xufu.setText(""+xufuPrice);
    }
    
    /**
     * BigDecimal.valueOf uses each double's shortest decimal string, so 0.3 minus 0.1 gives 0.2
     * and not the raw double result 0.19999999999999998. NaN and infinities cannot become a
     * BigDecimal, so they fall back to plain subtraction.
     */
    private static double subtractDecimal(double a, double b) {
    	if (Double.isNaN(a) || Double.isNaN(b) || Double.isInfinite(a) || Double.isInfinite(b)) {
    		return a - b;
    	}
    	return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
    
    /**
     * The index order matches tv_1 to tv_3 in the popup and the argument of setLanguageView;
     * setData defaults to index 0.
     */
    private final String[] languages = { "粤语",
			"普通话",
			"其他"};
    
    /**
     * Builds the popup and its four listeners only on the first call, passing the back view to
     * BottomPopup, and shows it on every call. Each language row sets the language and dismisses
     * the popup; cancel only dismisses it.
     */
    final void showSelectLanguageDialog() {
		if (myPwDialog == null) {
			LinearLayout popup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_select_language, null);
			TextView tv_1 = (TextView) popup.findViewById(R.id.tv_1);
			TextView tv_2 = (TextView) popup.findViewById(R.id.tv_2);
			TextView tv_3 = (TextView) popup.findViewById(R.id.tv_3);
			TextView tv_cancel = (TextView) popup.findViewById(R.id.tv_cancel);
			
			tv_1.setText(languages[0]);
			tv_2.setText(languages[1]);
			tv_3.setText(languages[2]);
			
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
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myPwDismiss();
				}
			});
			
			myPwDialog = new BottomPopup(this, back, popup);
		}
		myPwDialog.showPopup();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coupon result: youhuijianPrice is stored before setPriceView so the new paid amount
		// includes it. A missing price extra counts as 0.
		if(requestCode == 21 && resultCode == 100){
			if(data != null){
				youhuijianId = data.getStringExtra("id");
				youhuijianPrice = data.getDoubleExtra("price", 0);
				view_xufu.setVisibility(View.VISIBLE);
				setPriceView(zixun_type);
				tv_coupon_money.setText("-" + youhuijianPrice);
			}
		}
		// A result with request code 69 and result code 100 also closes this screen.
		if(requestCode == 69 && resultCode == 100){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_submit_order);
		// Read before any view setup. A missing or empty zixunId ends the screen before initView,
		// so no view is looked up and no request is sent.
		zixunId = getIntent().getStringExtra("zixunId");
		zixunTypeName = getIntent().getStringExtra("zixunTypeName");
		if(StringUtils.isEmpty(zixunId)){
			CommonUtils.showShortToast(LayerSubmitOrderActivity.this,"抱歉,信息错误");
			finish();
			return;
		}
		initView();
		loadView.showLoading();
		getData();
		
	}
	
	/**
	 * Checks the language and phone, snapshots the current option, coupon, language and prices
	 * into a new infoMap, and sends the order under request code 72 behind a loading dialog. The
	 * reply arrives in the 72 branch of httpListener.
	 */
	public void toOrder(){
		if(languageStr.equals("")){
			CommonUtils.showShortToast(LayerSubmitOrderActivity.this,"请先选择偏好语言");
			return;
		}
		
		String phoneStr = et_phone_num.getText().toString().trim();
		if(xiadan_type && phoneStr.equals("")){
			CommonUtils.showShortToast(LayerSubmitOrderActivity.this,"请先填写对方的手机号");
			return;
		}
		
		// Each submit builds a new map, so a retry after a failed reply does not carry an old
		// orderid.
		infoMap = new HashMap();//下单所需的参数
		
		infoMap.put("advice_type", "1");
		if(zixun_type == 0){
			infoMap.put("call_type", "1");
		}else if(zixun_type == 1){
			infoMap.put("call_type", "2");
		}
	    infoMap.put("law_type", zixunTypeName);//'法律类型'
	    infoMap.put("cid", youhuijianId);//'优惠券id',
	    infoMap.put("lang", languageStr);//'语言',
	    if(xiadan_type){
	    	infoMap.put("is_pay_another", "1");//'0不是代付 1是代付',
	    	infoMap.put("another_phone", phoneStr);//'代付手机号',
	    }else{
	    	infoMap.put("is_pay_another", "0");//'0不是代付 1是代付',
	    	infoMap.put("another_phone", "");//'代付手机号',
	    }
	    
	    // Amounts are sent as the doubles' string forms, for example 50.0, 30.0 and 20.0 for the
	    // example in setPriceView.
	    infoMap.put("amount", xufuPrice + "");//'金额',
	    infoMap.put("real_amount", shifuPrice + "");//'减去优惠券后的金额',
	    infoMap.put("youhuiprice", youhuijianPrice + "");//'优惠金额',
	    
	    //点击提交,弹框,对话框,提示下单中
	    CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
	    //请求下单接口
	    RequestParams p = ApiClient.createParams("SumbitOrder");
	    p.put("token", MyApplication.getInstance().getUser().getToken());
	    p.put("law_id", zixunId);
	    p.put("advice_type", (String) infoMap.get("advice_type"));
	    p.put("call_type", (String) infoMap.get("call_type"));
	    p.put("law_type", (String) infoMap.get("law_type"));
	    p.put("cid", (String) infoMap.get("cid"));
	    // The money parameter carries the coupon discount, while amount and real_amount carry the
	    // full price and the paid price.
	    p.put("money", (String) infoMap.get("youhuiprice"));
	    p.put("lang", (String) infoMap.get("lang"));
	    p.put("is_pay_another", (String) infoMap.get("is_pay_another"));
	    p.put("another_phone", (String) infoMap.get("another_phone"));
	    p.put("payid", "3");
	    CommonUtils.logDebug("aaa",zixunId+"---zixunId");
	    p.put("amount",(String)infoMap.get("amount"));
	    p.put("real_amount", (String) infoMap.get("real_amount"));
	    ApiClient.sendRequest("https://app.example/api/index.php", 72 , p ,httpListener);
	}

}
