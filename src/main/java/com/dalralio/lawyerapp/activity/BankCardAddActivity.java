/*
 * Form for adding or editing the user's debit card. onCreate loads the existing card with request
 * 93, and a success reply with a first list entry fills the five fields and keeps result, count
 * and info. commitData later reads these to choose between adding a card (type 1) and modifying
 * the loaded one (type 2 with its id). The confirm view reads and trims the fields, toasts about
 * the first empty one, and submits request 92 behind a loading dialog only when all five are
 * filled.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.BankCardInfo;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.UserInfo;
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

public class BankCardAddActivity extends BaseActivity implements OnClickListener {
	/**bankcard_add**/
    private ImageView back;
    private TextView tv_enter;
    private TextView tv_name,tv_bank_name,tv_bank_name_detail,tv_bank_name_addr,tv_bank_name_num;
    private LinearLayout parent;
    UserInfo userinfo=null;
    /**
     * Set from reply 93. result stays null until that reply arrives, and is reset to null after a
     * parse failure.
     */
    String result,count;
    LoadTipView loadView;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.enter:
			getEditData();
			// getEditData toasts at most one message. This repeated emptiness test is what
			// actually stops the submit when any field is blank.
			if(StringUtils.isEmpty(name)||StringUtils.isEmpty(bank_name)||StringUtils.isEmpty(bank_name_detail)
					||StringUtils.isEmpty(bank_name_addr)||StringUtils.isEmpty(bank_name_num)) {
				break;
			}
			CommonUtils.showLoadingDialog(BankCardAddActivity.this, getString(R.string.wait));
			commitData();
			break;
		}
	}
	/**
	 * Card parsed from the last load, or null when none was parsed.
	 */
	BankCardInfo info=null;
	private String name, bank_name, bank_name_detail, bank_name_addr, bank_name_num;
	private void initView() {
		userinfo=MyApplication.getInstance().getUser();
		back=(ImageView) findViewById(R.id.iv_back);
		parent=(LinearLayout) findViewById(R.id.parent);
		tv_enter=(TextView) findViewById(R.id.enter);
		tv_name=(TextView) findViewById(R.id.name);
		tv_bank_name=(TextView) findViewById(R.id.bank_name);
		tv_bank_name_detail=(TextView) findViewById(R.id.bank_name_detail);
	    tv_bank_name_addr=(TextView) findViewById(R.id.bank_name_addr);
	    tv_bank_name_num=(TextView) findViewById(R.id.bank_name_num);
	    loadView=(LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(false);
        loadView.setRelevanceView(parent);
	}
	private void initListener() {
		back.setOnClickListener(this);
		tv_enter.setOnClickListener(this);
	}
	/**
	 * Fields are checked in order, so with a name filled and a blank bank name only the bank-name
	 * toast appears.
	 */
	private void getEditData() {
		name=tv_name.getText().toString().trim();
		bank_name=tv_bank_name.getText().toString().trim();
		bank_name_detail=tv_bank_name_detail.getText().toString().trim();
		bank_name_addr=tv_bank_name_addr.getText().toString().trim();
		bank_name_num=tv_bank_name_num.getText().toString().trim();
		if(StringUtils.isEmpty(name)) {
			CommonUtils.showShortToast(BankCardAddActivity.this, "姓名不能为空");
		}else if(StringUtils.isEmpty(bank_name)){
			CommonUtils.showShortToast(BankCardAddActivity.this, "银行名称不能为空");
		}else if(StringUtils.isEmpty(bank_name_detail)) {
			CommonUtils.showShortToast(BankCardAddActivity.this, "支行名称不能为空");
		}else if(StringUtils.isEmpty(bank_name_addr)) {
			CommonUtils.showShortToast(BankCardAddActivity.this, "支行地址不能为空");
		}else if(StringUtils.isEmpty(bank_name_num)) {
			CommonUtils.showShortToast(BankCardAddActivity.this, "借记卡号码不能为空");
		}
	}
	private void getData() {
		RequestParams params=ApiClient.createParams("getBankCard");
		params.put("token",MyApplication.getInstance().getUser().getToken());
		ApiClient.sendRequest("https://service.example/api/index.php", 93, params,httpListener);
	}
	private void commitData() {
		RequestParams params=ApiClient.createParams("uploadBankCardAdd");
		params.put("token",MyApplication.getInstance().getUser().getToken());
		// With result null, the equals check is true and count is never read, so type is 1. With
		// result success and count "0", type is also 1. With success and count "1", type is 2 and
		// the loaded card's id is sent.
		if(!"success".equals(result)||count.equals("0")) {
			params.put("type", "1");//1:新增 2:修改已有借记卡
		}else {
			params.put("type","2");
			params.put("bank_id", info.getId());
		}
		params.put("cardholder", name);
		params.put("bank_name", bank_name);
		params.put("branch_name", bank_name_detail);
		params.put("branch_address", bank_name_addr);
		params.put("card_number", bank_name_num);
		ApiClient.sendRequest("https://service.example/api/index.php", 92, params,httpListener);
	}
	//修改数据的初始化
	final void initData() {
		//初始化
		CommonUtils.setTextOrDefault(tv_name, info.getCardholder(), "");
		CommonUtils.setTextOrDefault(tv_bank_name, info.getBankName(), "");
		CommonUtils.setTextOrDefault(tv_bank_name_detail, info.getBranchName(), "");
		CommonUtils.setTextOrDefault(tv_bank_name_addr, info.getBranchAddress(), "");
		CommonUtils.setTextOrDefault(tv_bank_name_num, info.getCardNumber(), "");
	}
	private ApiCallback httpListener=new ApiCallback() {
		@Override
	    public void onError(final Exception exception,final int requestCode) {
			// A failed submit must close the loading dialog opened in onClick.
			if(requestCode == 92){
				CommonUtils.logDebug("TAG", "添加或修改失败");
				CommonUtils.dismissLoadingDialog();
			}
			// A failed load only hides the tip. The form stays blank and result stays unset, so a
			// submit adds a new card.
			if(requestCode==93){
				CommonUtils.logDebug("TAG", "获取借记卡信息失败");
				loadView.hide();
			}
			if (exception instanceof ApiUnknownException) {
				DialogUtils.showErrorMessage(BankCardAddActivity.this,exception.getMessage());
			} 
			else if (exception instanceof ApiErrorException) {
				CommonUtils.showShortToast(BankCardAddActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(BankCardAddActivity.this, getString(R.string.link_fall));
			}
		}
		public void onCancel() {
		}
		@Override
		public void onComplete(String response, int requestCode) {
			CommonUtils.logDebug("TAG", "reponse="+response);
			if(requestCode==93){
				//获取到借记卡信息的json数据
				try {
					JSONObject jresult=new JSONObject(response);
					result=jresult.optString("result");
					// Any result other than success hides the load tip and stops here, before the
					// form is filled.
					if(!result.equals("success")) {
						loadView.hide();
						return ;
					}
					// Only the first entry of data.list is used.
					JSONObject jdata=jresult.optJSONObject("data");
					JSONArray jarray=jdata.optJSONArray("list");
					count=jdata.optString("count");
					/**bank_id	借记卡id**/
					info=new BankCardInfo();
					JSONObject jo=jarray.optJSONObject(0);
				    info.setId(jo.optString("id"));
					info.setCardholder(jo.optString("cardholder"));
					info.setBankName(jo.optString("bank_name"));
					info.setBranchName(jo.optString("branch_name"));
					info.setBranchAddress(jo.optString("branch_address"));
					info.setCardNumber(jo.optString("card_number"));
				} catch (Exception e) {
					// A missing data or list, or an empty list, causes a null access that lands
					// here. Resetting info and result makes a later submit add a new card.
					CommonUtils.logDebug("TAG", "借记卡信息解析失败: "+e);
					info=null;
					result=null;
				}	
				if(info!=null) {
					initData();
				}
				// Reached on every path that does not return early; the early return hides the tip
				// itself.
				loadView.hide();
			}
			if(requestCode == 92){
				SelectItem	item = JsonParser.parseResult(response);
				// A checked item marks success. The cached user is then flagged as having a bound
				// card.
				if(item.isChecked()){
					CommonUtils.showShortToast(BankCardAddActivity.this, "操作成功");//添加或者修改成功
					userinfo.setBankCardBound("1");
				}else{
					String desc = item.getText();
					// Shows the server's text when it gives one, otherwise a generic failure
					// toast.
					if(StringUtils.isEmpty(desc)){
						CommonUtils.showShortToast(BankCardAddActivity.this, "操作失败");
					}else{
						CommonUtils.showShortToast(BankCardAddActivity.this, desc);
					}
				}
				CommonUtils.dismissLoadingDialog();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankcard_add);
		initView();
		initListener();
		// The tip covers the form until reply 93 fills it or hides the tip.
		loadView.showLoading();
		getData();
	}
}
