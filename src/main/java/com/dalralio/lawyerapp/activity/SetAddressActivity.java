/*
 * Lets the user edit one delivery field, picked by the integer "type" extra (1, 2 or 3), and hands
 * the trimmed text back to the caller. The editor is prefilled from the "address" extra. initView
 * wires the cancel and save labels to one shared click listener and picks the title from type.
 * Saving with empty text shows a toast chosen by type and keeps the screen open. Otherwise set_txt
 * returns the text and type with result code 100 and finishes. Cancel only calls finishActivity.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONObject;

public class SetAddressActivity extends BaseActivity {
	/**
	 * Replaced in onCreate by the "address" extra, which is null when the caller did not send one.
	 */
	String address ="";
	EditText et_address;
	private TextView  tv_title;
	private TextView tv_cancle;
	private TextView tv_save;
	/**
	 * Defaults to 0 when the extra is missing, so no title is set and an empty save shows no
	 * toast.
	 */
	int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_address);
		address = getIntent().getStringExtra("address");
		type = getIntent().getIntExtra("type", 0);
		initView();
	}
	private void  initView()
	{
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_cancle.setOnClickListener(viewClick);
		tv_save.setOnClickListener(viewClick);
		
		et_address = (EditText)findViewById(R.id.et_address);
		et_address.setText(address);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The three checks are independent, so any other type keeps the title from the layout.
		if(type==1)
		{
			tv_title.setText("收货人姓名");
		}
		if(type==2)
		{
			tv_title.setText("收货电话");
		}
		if(type==3)
		{
			tv_title.setText("收货地址");
		}

	}
	
	 /**
	  * One listener serves both labels, dispatching on the clicked view's id.
	  */
	 private View.OnClickListener viewClick = new View.OnClickListener() {  
	    	 public void onClick(View v)
	    	{
				switch (v.getId()) 
				{
				case R.id.tv_cancle: 
					finishActivity();
					break;

				case R.id.tv_save:
					// Trimming makes whitespace-only input count as empty: "  " becomes length 0
					// and blocks the save.
					address = et_address.getText().toString().trim();
					if(address.length()==0)
					{
						// Type 0 or any other value falls to default, so nothing is shown and the
						// activity stays open.
						switch (type) {
						case 1:
							CommonUtils.showShortToast(SetAddressActivity.this, "请先输入收货人姓名");
							break;
						case 2:
							CommonUtils.showShortToast(SetAddressActivity.this, "请先输入收货电话");
							break;
						case 3:
							CommonUtils.showShortToast(SetAddressActivity.this, "请先输入收货地址");

							break;

						default:
							break;
						}
						
					}else {
						set_txt();

					}
					break;


				}
			}
	};
	/**
	 * Reached only with non-empty trimmed text. The caller receives the text under "address" and
	 * the original type, so one result handler can tell which field changed.
	 */
	protected void set_txt()
	{
		Intent intent = new Intent();
		intent.putExtra("address", address);
		intent.putExtra("type", type);

		setResult(100, intent);
		finishActivity();
	}
	private void saveAddress()
	{
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams requestParams = ApiClient.createParams("updateAddress");
		requestParams.put("token", MyApplication.getInstance().getUser().getToken());
		requestParams.put("street", address);
		ApiClient.sendRequest("https://app.example/api/index.php", 131, requestParams, httpListener);
	}
	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {
		}

		@Override
		public void onComplete(String content, int requestCode) {
			if (requestCode == 131) {
				CommonUtils.dismissLoadingDialog();
				try{
					JSONObject jo = new JSONObject(content);
					String tag = jo.optString("result");
					if(tag.equals("success")||tag.equals("SUCCESS")){
						CommonUtils.showShortToast(SetAddressActivity.this, "保存成功");
						Intent intent = new Intent();
						intent.putExtra("address", address);
						intent.putExtra("addressId", jo.optString("addressid"));
						setResult(100, intent);
						finishActivity();
					}else{
						String err = jo.optString("reason");
						if (!StringUtils.isEmpty(err)) {
							CommonUtils.showShortToast(SetAddressActivity.this, err);
						} else {
							CommonUtils.showShortToast(SetAddressActivity.this, "保存地址失败"); 
						}
					}
				}catch(Exception e){
					CommonUtils.showShortToast(SetAddressActivity.this, "保存地址失败");
				}
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			if (e instanceof ApiUnknownException) {
				DialogUtils.showDialog(SetAddressActivity.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(SetAddressActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(SetAddressActivity.this, getString(R.string.link_fall));
			
			}
		}

	};
}
