/*
 * Shows one commissioned order's details and lets the user send a payment-request reminder for it.
 * onCreate reads the order id from the launching intent. Only when that id is non-empty does it
 * build the views and start a detail request. The detail request and the reminder request share
 * one ApiCallback, which tells their replies apart by action id 82 or 85. The detail branch parses
 * the JSON, picks a text layout for service types 1 to 5, fills the quote and plan fields, then
 * hides the loading overlay, while the reminder button is gated by the agreement toggle held in
 * xieyi_type.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import org.json.JSONObject;

/**
 * 委托订单详情及提醒请款页面
 */
public class LawyerWeituoQuikuan extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private ScrollView parent;
	private LinearLayout ll_agree_xieyi;
	private TextView agree_xieyi;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps the row once; the
	 * reminder button checks this flag before sending anything.
	 */
	private boolean xieyi_type = true;//协议是否选中
	TextView tv_type,tv_detail,baojia,content;
	private TextView xieyi;
	private Button btn_tixing;
	/**
	 * Replaced in onCreate by the intent extra, which may be null; both requests send this value
	 * as the order id.
	 */
	private String orderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_weituo_quikuan);
		orderId = getIntent().getStringExtra("orderId");
		// With a missing id the activity finishes at once and initView never runs, so the view
		// fields stay null.
		if(StringUtils.isEmpty(orderId)){
			CommonUtils.showShortToast(LawyerWeituoQuikuan.this, "订单信息有误");
			finish();
		}else{
			initView();
			// The overlay stays until the 82 callback hides it or swaps it for a tip or failure
			// state.
			loadView.showLoading();
			getOrderData();
		}
	}

	/**
	 * 获取订单数据
	 */
	private void getOrderData() {
		// The detail fetch goes out with action id 82, which the matching cases in onComplete and
		// onError use to route its reply; utype is fixed to "2".
		RequestParams params = ApiClient.createParams("getOrderDetail");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "2");
		params.put("id", orderId);
		ApiClient.sendRequest("https://lawyer.service.example/api/index.php", 82, params, httpListener);
	}

	private void initView(){
		back=(ImageView) findViewById(R.id.iv_back);
		parent =(ScrollView) findViewById(R.id.parent);	
		ll_agree_xieyi =(LinearLayout) findViewById(R.id.ll_agree_xieyi);	
		agree_xieyi =(TextView) findViewById(R.id.agree_xieyi);
		tv_type =(TextView) findViewById(R.id.tv_type);	
		tv_detail =(TextView) findViewById(R.id.tv_detail);	
		baojia =(TextView) findViewById(R.id.baojia);	
		content =(TextView) findViewById(R.id.content);	
		xieyi =(TextView) findViewById(R.id.xieyi);	
		btn_tixing =(Button) findViewById(R.id.btn_tixing);	
		xieyi.setOnClickListener(this);
		back.setOnClickListener(this);
		ll_agree_xieyi.setOnClickListener(this);
		btn_tixing.setOnClickListener(this);

		// loadView is declared further down but must be bound here before onCreate calls
		// showLoading; linking it to the scroll view lets it cover the content while loading, and
		// retry and pull-to-refresh are turned off.
		loadView = (LoadTipView)findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.xieyi://委托服务协议
			ActivityLauncher.startUseHelpDetail(LawyerWeituoQuikuan.this, "委托服务协议", "7");
			break;
		case R.id.ll_agree_xieyi://同意
			// Each tap flips the flag and swaps the checkbox background to match it.
			if (xieyi_type) {
				agree_xieyi.setBackgroundResource(R.drawable.dingdan_ixon_wu);
				xieyi_type = false;
			} else {
				agree_xieyi.setBackgroundResource(R.drawable.dingdan_ixon_tongyi);
				xieyi_type = true;
			}
			break;
		case R.id.btn_tixing://提醒
			// With the agreement unticked, only a toast is shown and no request is sent.
			if (!xieyi_type) {
				CommonUtils.showShortToast(LawyerWeituoQuikuan.this, "请先同意委托服务协议");
				break;
			}
			toTixing(orderId);
			break;
		}
	}

	/**
	 * 提醒请款
	 * @param id   订单id
	 */
	private void toTixing(String id){
		CommonUtils.logDebug("zixunTest", "toTixing id:"+id);
		// The dialog opened here is closed by the 85 case of both onComplete and onError.
		CommonUtils.showLoadingDialog(LawyerWeituoQuikuan.this,getString(R.string.wait));
		RequestParams params = ApiClient.createParams("lawyerQuikuan");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "1");
		params.put("id", id);
		// Action id 85 routes the reply to the reminder branch of the callback.
		ApiClient.sendRequest("https://lawyer.service.example/api/index.php", 85, params, httpListener);
	}

	LoadTipView loadView;
	/**
	 * 网络接口回调监听
	 */
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String response, int actionId) {
			switch (actionId) {

			case 85:
				CommonUtils.dismissLoadingDialog();
				// On success the screen closes; on failure the server's text is shown, or a
				// generic message when that text is empty.
				SelectItem result = JsonParser.parseResult(response);
				if (result.isChecked()) {// 成功
					CommonUtils.showShortToast(LawyerWeituoQuikuan.this, "提醒成功");
					finishActivity();
				} else {
					String error = result.getText();
					if (!StringUtils.isEmpty(error)) {
						CommonUtils.showShortToast(LawyerWeituoQuikuan.this, error);
					} else {
						CommonUtils.showShortToast(LawyerWeituoQuikuan.this, "提醒失败");
					}
				}
				break;
			case 82:
				// These defaults of -1 or "" remain when the response has no detail object, so
				// type stays -1, no type branch below sets any text, and only the quote and plan
				// get filled.
				int type = -1; //服务类型
				int lawType = -1; //法律领域
				String realAmount=""; //报价金额
				String plan=""; //方案说明
				int entrustType = -1; //委托方信息
				String transfer=""; //交付时间
				int side = -1; //咨询领域
				String uses=""; //文书用途
				int isPrice = -1; //合同是否涉及价款
				String meetArea=""; //见面地点
				String meetTime=""; //见面时间
				String outline=""; //事件概述
				String company=""; //公司名称
				String industry=""; //所在行业
				int aims = -1; //谈判目标
				int serCont = -1; //服务内容
				String talksArea=""; //谈判地点
				String talksTime=""; //谈判日期
				String serviceTime=""; //预计服务时长
				String review=""; //审核目的

				try {
					JSONObject object = new JSONObject(response);
					// Any result other than "success" shows a tip and returns before the views are
					// filled; a parse exception, such as a body that is not JSON, shows the
					// load-failed state instead.
					if(object.optString("result").equals("success")){
						JSONObject data = object.optJSONObject("data");

						realAmount = data.optString("real_amount");
						plan = data.optString("plan");
						JSONObject detail = data.optJSONObject("detail");
						if(detail !=null){
							// service_type is read from data rather than detail, but only when
							// detail exists.
							type = data.optInt("service_type");
							lawType = detail.optInt("law_type");
							entrustType=detail.optInt("entrust_type");
							transfer=detail.optString("transfer");
							side = detail.optInt("side");
							uses=detail.optString("uses");
							isPrice = detail.optInt("is_price");
							meetArea=detail.optString("meet_area");
							meetTime=detail.optString("meet_time");
							outline=detail.optString("outline");
							company=detail.optString("company");
							industry=detail.optString("industry");
							aims = detail.optInt("aims");
							serCont = detail.optInt("ser_cont");
							talksArea=detail.optString("talks_area");
							talksTime=detail.optString("talks_time");
							serviceTime=detail.optString("service_time");
							entrustType = detail.optInt("entrust_type");
							review = detail.optString("review");
						}

					}else{
						loadView.showTip("订单信息有误");
						return;
					}
				} catch (Exception e) {
					// 解析失败时显示加载失败
					loadView.showLoadFailed();
					return;
				}

				// For example, service_type 3 gives the document-drafting text, with entrust_type,
				// law_type and is_price turned into labels by LabelUtils; each type shows only its
				// own fields.
				if(type == 1){//律师约谈
					tv_type.setText("(律师约谈)");
					tv_detail.setText("咨询领域："+LabelUtils.getLegalFieldName(side)+"\n"
							+"见面地点："+meetArea+"\n"
							+"见面时间："+meetTime+"\n"
							+"预计服务时间："+serviceTime+"小时\n"
							+"咨询事件概述："+outline);
				}else if(type == 2){//商务谈判
					tv_type.setText("(商务谈判)");
					tv_detail.setText("贵公司名称："+company+"\n"
							+"所在行业："+industry+"\n"
							+"谈判目标："+LabelUtils.getContractTypeName(aims)+"\n"
							+"服务内容："+LabelUtils.getConsultTypeName(serCont)+"\n"
							+"谈判地点："+talksArea+"\n"
							+"谈判日期："+talksTime+"\n"
							+"预计时长："+serviceTime+"小时");
				}else if(type == 3){//代写文书
					tv_type.setText("(代写文书)");
					tv_detail.setText("委托方信息："+LabelUtils.getClientTypeName(entrustType)+"\n"
							+"法律领域："+ LabelUtils.getCategoryName(lawType)+"\n"
							+"合同是否涉及价款："+ LabelUtils.getYesNoText(isPrice)+"\n"
							+"文书交付时间："+transfer+"\n"
							+"文书用途："+uses);
				}else if(type == 4){//审核文书
					tv_type.setText("(审核文书)");
					tv_detail.setText("法律领域："+ LabelUtils.getCategoryName(lawType)+"\n"
							+"当事方信息："+LabelUtils.getClientTypeName(entrustType)+"\n"
							+"审核目的："+LabelUtils.getRiskTagNames(review)+"\n"
							+"文书交付时间："+transfer+"\n"
							+"文书用途："+uses);
				}else if(type == 5){//代发律师函
					tv_type.setText("(代发律师函)");
					tv_detail.setText("法律领域："+ LabelUtils.getCategoryName(lawType)+"\n"
							+"当事方信息："+LabelUtils.getClientTypeName(entrustType)+"\n"
							+"律师函交付时间："+transfer);
				}

				baojia.setText(realAmount);
				content.setText(plan);

				// The overlay is hidden only after the text is set, so the content appears already
				// filled.
				loadView.hide();

				break;
			default:
				break;
			}
		}

		public void onCancel() {

		}

		@Override
		public void onError(Exception error, int actionId) {
			// Each failing request first undoes its own loading state: the dialog is closed for
			// 85, and the overlay shows failure for 82.
			switch (actionId) {
			case 85:
				CommonUtils.dismissLoadingDialog();
				break;
			case 82:
				loadView.showLoadFailed();
				break;
			}
			// An unknown error also opens a message dialog with its text; a toast follows in every
			// case, using the network string for ApiErrorException and the link string otherwise.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showMessage(LawyerWeituoQuikuan.this, error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerWeituoQuikuan.this,getString(R.string.not_network));		
			} else {
				CommonUtils.showShortToast(LawyerWeituoQuikuan.this,getString(R.string.link_fall));
			}
		}
	};

}
