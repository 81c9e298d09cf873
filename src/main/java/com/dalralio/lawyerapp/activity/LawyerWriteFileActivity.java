/*
 * Collects the details of a document-drafting order on one form and submits it to the server. The
 * choices are made in three lazily built list dialogs and one date dialog. Each list callback
 * writes the visible label into a TextView and the matching value into a selected*Id field.
 * tijiao() checks the labels, then sends the ids, the formatted date and the free text.
 * httpListener reads the reply and either opens the order screen and closes this one, or shows a
 * failure message or the certification prompt.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.DateSelectCallback;
import com.dalralio.lawyerapp.callback.ItemClickCallback;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateTimeDialog;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ListSelectDialog;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for a document-writing order; the fields below hold the form state that tijiao() reads.
 */
public class LawyerWriteFileActivity  extends  BaseActivity{

	private LinearLayout ll_info;
	TextView tv_info;
	private LinearLayout ll_field;
	TextView tv_field;
	private LinearLayout ll_true;
	TextView tv_true;
	private LinearLayout  ll_time;
	TextView tv_time;
	private EditText add_content;
	
	/**
	 * Created on first use by the matching show* method and reused after that, so each list is
	 * built only once per activity instance.
	 */
	ListSelectDialog seletcInfoDilaog;
	ListSelectDialog seletcFieldDilaog;
	ListSelectDialog  seletcTrueDilaog;	
	DateTimeDialog dateTimeDialog;
	
	TopBarView  top_view;
    /**
     * Holds only the most recent certification prompt, so the next call can dismiss it before
     * replacing it.
     */
    Dialog myDialog;
    
    private TextView  zixun ;
    private TextView tv_price;
    
    
    /**
     * Start empty and are sent unchanged if no item was picked. Each holds the 1-based position
     * string of the chosen item, set in the matching item callback.
     */
    String selectedInfoId = "";
    String selectedFleldId = "";
    String selectedTrueId = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_write_file);		
		initView();
	}
	
	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout.
	 * A single shared listener handles every tappable view.
	 */
	private void initView(){
		top_view=(TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.lawyer_write_file));
		top_view.getIv_left().setOnClickListener(click);
		
		zixun=(TextView) findViewById(R.id.tv_zixun);
		tv_price=(TextView) findViewById(R.id.tv_price);
		
		tv_info=(TextView) findViewById(R.id.tv_info);
		tv_field=(TextView) findViewById(R.id.tv_field);
		tv_true=(TextView) findViewById(R.id.tv_true);
		tv_time=(TextView) findViewById(R.id.tv_time);
		
		add_content=(EditText) findViewById(R.id.add_content);
		
		ll_info=(LinearLayout) findViewById(R.id.ll_info);
		ll_field=(LinearLayout) findViewById(R.id.ll_field);
		ll_true=(LinearLayout) findViewById(R.id.ll_true);
		ll_time=(LinearLayout) findViewById(R.id.ll_time);
		
		zixun.setOnClickListener(click);
		tv_price.setOnClickListener(click);
		ll_info.setOnClickListener(click);
		ll_field.setOnClickListener(click);
		ll_true.setOnClickListener(click);
		ll_time.setOnClickListener(click);
	}
	
/**
 * Dispatches every tap in the screen by view id. The back icon is matched by identity, not by id,
 * before the switch runs.
 */
private View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == top_view.getIv_left()){
				finishActivity();
			}
			switch (v.getId()) {		
			case R.id.ll_info:
				showInfoDialog();
				break;
				
			case R.id.ll_field:
				showFieldDialog();
				break;
				
			case R.id.ll_true:
				showTrueDialog();
				break;
				
			case R.id.ll_time:
				showSelectTimeDialog();
				break;
				
			case R.id.tv_price:
				//立即提交
				tijiao();
				break;
			case R.id.tv_zixun:
				//律师咨询
				ActivityLauncher.startLayerSubmitOrder(LawyerWriteFileActivity.this, "15", "");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Asks the user to complete real-name verification. The first listener given to the dialog
	 * closes it and opens the identity screen; the second only closes it. Called from httpListener
	 * when the server returns code "0099".
	 */
	final  void showCertificationDailog(){
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View cer = LayoutInflater.from(this).inflate(
				R.layout.dialog_tv, null);
		TextView tv_tishi=(TextView) cer.findViewById(R.id.tv_tishi);
		tv_tishi.setText("请先进行实名认证");
		myDialog = 
				DialogUtils.createDialog(cer, this, true,
						false, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
								ActivityLauncher.startIdentityRenZheng(LawyerWriteFileActivity.this);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
							}
						});
		
		myDialog.show();
	}

	
	//委托方信息
	final void showInfoDialog(){
		if(seletcInfoDilaog==null){
			List<Map<String, String>> list=new ArrayList<Map<String,String>>();
			String[] titles={"个人", "企业"};
			
			for(int i =0; i < titles.length; i++){
				Map<String, String> data=new HashMap<String,String>();
				data.put("title", titles[i]);
				data.put("value", (i+1)+"");
				list.add(data);
			}
			seletcInfoDilaog=new ListSelectDialog(this, infoItemClick, list);
		}
		seletcInfoDilaog.show();
	}

	private ItemClickCallback infoItemClick=new ItemClickCallback() {
		
		@Override
		public void itemClick(int position, Map map) {
			seletcInfoDilaog.dismiss();
			if(map!=null){
				tv_info.setText((String) map.get("title"));
				selectedInfoId = (String) map.get("value");
			}
		}
	};
	
	//法律领域
	final void showFieldDialog(){
		if(seletcFieldDilaog==null){
			List<Map<String, String>> list=new ArrayList<Map<String,String>>();
			
			String[] titles={"民事", "商事", "其他"};
			
			for(int i =0; i < titles.length; i++){
				Map<String, String> data=new HashMap<String,String>();
				data.put("title", titles[i]);
				data.put("value", (i+1)+"");
				list.add(data);
			}
			seletcFieldDilaog=new ListSelectDialog(this, fieldItemClick, list);
		}
		seletcFieldDilaog.show();
	}
	
	private ItemClickCallback fieldItemClick=new ItemClickCallback() {
		
		@Override
		public void itemClick(int position, Map map) {
			seletcFieldDilaog.dismiss();
			if(map!=null){
				tv_field.setText((String) map.get("title"));
				selectedFleldId = (String) map.get("value");
			}
		}
	};
	
	/**
	 * Yes/no choice for whether the contract involves a price: "是" maps to "1" and "否" maps to
	 * "2". The result is sent as is_price.
	 */
	final void showTrueDialog(){
		if(seletcTrueDilaog==null){
			List<Map<String, String>> list=new ArrayList<Map<String,String>>();	
			String[] titles={"是","否"};
			for(int i =0; i < titles.length; i++){
				Map<String, String> data=new HashMap<String,String>();
				data.put("title", titles[i]);
				data.put("value", (i+1)+"");
				
				list.add(data);
			}
			seletcTrueDilaog=new ListSelectDialog(this, trueItemClick, list);
		}
		seletcTrueDilaog.show();
	}
	
	private ItemClickCallback trueItemClick=new ItemClickCallback() {
		
		@Override
		public void itemClick(int position, Map map) {
			seletcTrueDilaog.dismiss();
			if(map!=null){
				tv_true.setText((String) map.get("title"));	
				selectedTrueId = (String) map.get("value");
			}
		}
	};
	
	//选择文书预交付时间
	final void showSelectTimeDialog(){
		if(dateTimeDialog==null){
			Date d = new Date(System.currentTimeMillis());			
			dateTimeDialog=new DateTimeDialog(this, d, dateTimeCallback);
			dateTimeDialog.setTimeViewVisibility(View.GONE);
		}
		dateTimeDialog.showDialog(1);
	}
	
	private DateSelectCallback dateTimeCallback=new DateSelectCallback(){		
		@Override
		public void selectedOk(Date date) {
			String time=DateUtils.formatDate(date, "yyyy/MM/dd");
			tv_time.setText(time);
			dateTimeDialog.dismissDialog();
		}
	};
	
	
	/**
	 * Validates the four chosen labels in order and toasts only about the first empty one. The
	 * free-text content may be empty. The loading dialog opened here is closed in onComplete or
	 * onError.
	 */
	final void tijiao() {
			String str_info = tv_info.getText().toString().trim();
			String str_field = tv_field.getText().toString().trim();
			String str_true = tv_true.getText().toString().trim();
			String str_time = tv_time.getText().toString().trim();
			String str_content = add_content.getText().toString().trim();
			if(StringUtils.isEmpty(str_info)) {
				CommonUtils.showShortToast(LawyerWriteFileActivity.this, "请先选择委托方信息");
			}else if(StringUtils.isEmpty(str_field)) {
				CommonUtils.showShortToast(LawyerWriteFileActivity.this, "请先选择法律领域");
			}else if(StringUtils.isEmpty(str_true)) {
				CommonUtils.showShortToast(LawyerWriteFileActivity.this, "请先选择合同是否涉及价款");
			}else if(StringUtils.isEmpty(str_time)) {
				CommonUtils.showShortToast(LawyerWriteFileActivity.this, "请先选择文书预交付时间");
			}else {
				CommonUtils.showLoadingDialog(LawyerWriteFileActivity.this, "请稍后...");
				RequestParams params = ApiClient.createParams("sumbitOrderServer");
				// Needs a logged-in user; getUser() is dereferenced without a check.
				params.put("token", MyApplication.getInstance().getUser().getToken());
				params.put("advice_type", "2");
				params.put("type", "3");
				params.put("entrust_type",selectedInfoId);
				params.put("law_type",selectedFleldId);
				params.put("is_price",selectedTrueId);	
				params.put("transfer",str_time);	
				params.put("uses",str_content);	
				// The request code 83 must match the check in onComplete. Otherwise the reply is
				// ignored and the loading dialog stays open.
				ApiClient.sendRequest("https://service.example/api/index.php", 83, params,
						httpListener);
			}
	}
	
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String response, int requestCode) {
			if (requestCode == 83) {
				// isSuccess becomes true only on the path that opens the order screen. Every other
				// outcome, including a JSONException, ends in a toast below.
				boolean isSuccess = false;
				String reason = "";
				CommonUtils.dismissLoadingDialog();
				try {
					JSONObject res = new JSONObject(response);
					if (res != null) {
						String result = res.optString("result");
						// Success needs both the result word and a non-empty order_id and
						// order_no. A "success" reply missing either one falls through to the
						// generic failure toast, because reason stays empty there.
						if (result.equals("success")
								|| result.equals("SUCCESS")) {
							JSONObject  order = res.optJSONObject("order_detail");
							String orderId = order == null ? "" : order.optString("order_id");
							JSONObject data = res.optJSONObject("order_data");
							String orderNo = data == null ? "" : data.optString("order_no");
							if(!StringUtils.isEmpty(orderId) && !StringUtils.isEmpty(orderNo)) {
								isSuccess =true;
								CommonUtils.showShortToast(LawyerWriteFileActivity.this, "提交成功");
								ActivityLauncher.startServeTemplet1(LawyerWriteFileActivity.this, "代写文书", orderId, orderNo);
								finishActivity();
							}
						}else{
							reason = res.optString("reason");
							String code = res.optString("code");
							// On this code the certification dialog appears and the reason toast
							// is still shown below.
							if(code.equals("0099")) {
								showCertificationDailog();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!isSuccess) {
					if(StringUtils.isEmpty(reason)) {
						CommonUtils.showShortToast(LawyerWriteFileActivity.this, "提交失败");
					}else {
						CommonUtils.showShortToast(LawyerWriteFileActivity.this, reason);
					}
				}
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			CommonUtils.dismissLoadingDialog();
			// An ApiUnknownException gets both a message dialog and the link_fall toast, because
			// it fails the ApiErrorException check that follows.
			if(e instanceof ApiUnknownException){
				DialogUtils.showMessage(LawyerWriteFileActivity.this, e.getMessage());
			}				
			if(e instanceof ApiErrorException){
				CommonUtils.showShortToast(LawyerWriteFileActivity.this, getString(R.string.not_network));
			}else{
				CommonUtils.showShortToast(LawyerWriteFileActivity.this, getString(R.string.link_fall));
			}
		}

		public void onCancel() {
			
		}
	};
	
	
}
