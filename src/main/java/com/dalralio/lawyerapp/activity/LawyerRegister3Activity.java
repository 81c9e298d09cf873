/*
 * Final registration step: on start it requests the list of law types (request 447), turns their
 * titles into a grid of selectable items, and on next it submits the collected registration data
 * with the selected item numbers (request 71). Both requests share httpListener, which branches on
 * the request id. Views and click listeners are bound in initView only after the type list arrives
 * through setData. After a successful submit, a non-cancelable dialog's button sends the
 * "lawyerapp_close_ac" broadcast and opens login with request code 6.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ServeGridAdapter;
import com.dalralio.lawyerapp.model.FilterItem;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.widget.MyGridView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 律师注册流程3
 */
public class LawyerRegister3Activity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView back;
	private TextView next;

	/**
	 * Holds the fields gathered by earlier steps, including the image ids added by
	 * LawyerRegister2Activity.
	 */
	private HashMap infoMap;// 注册信息，-->下一步
	/**
	 * FilterItems shown by the grid adapter; each item's selected flag is the selection state read
	 * on next.
	 */
	private ArrayList mData = new ArrayList();
	private MyGridView grid;
	private ServeGridAdapter adapter;
   /**
    * Titles from the law-type response, in server order minus excluded rows.
    */
   ArrayList iconName = new ArrayList();

  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_register3);
		infoMap = (HashMap) getIntent().getSerializableExtra("infoMap");
		if (infoMap == null) {
			CommonUtils.showShortToast(this, "信息错误");
			finish();
		}
	
         getData();
	}

	private void ToRegistered(String skilled_in) {
		CommonUtils.showLoadingDialog(this,
				getResources().getString(R.string.wait));
		RequestParams params = ApiClient
				.createParams("LawyerRegister");
		// username and realname both come from "real_name", and the same "pwd" value fills
		// password and check_password.
		params.put("username", (String) infoMap.get("real_name"));

		params.put("realname", (String) infoMap.get("real_name"));
		params.put("identity_card", (String) infoMap.get("identity"));
		params.put("pract_no", (String) infoMap.get("zhiyen"));
		params.put("pract_bodies", (String) infoMap.get("jigou"));
		params.put("pract_imageid", (String) infoMap.get("zhiyeImgId"));
		params.put("identity_card_imageid", (String) infoMap.get("identityImgId"));
		// Comma-separated item numbers built in onClick, e.g. "1,3".
		params.put("skilled_in", skilled_in);
		params.put("password", (String) infoMap.get("pwd"));
		params.put("check_password", (String) infoMap.get("pwd"));
		params.put("pract_bodies_province", (String) infoMap.get("pract_bodies_province"));
		params.put("pract_bodies_city", (String) infoMap.get("pract_bodies_city"));
		params.put("type", 2);
		params.put("sex", (String) infoMap.get("sex"));
		params.put("mobile", (String) infoMap.get("phone"));
		params.put("devicetype", "android");
		params.put("deviceid", MyApplication.deviceId);
		ApiClient.sendRequest("https://lawservice.example/api/chinalawyer/index.php", 71, params,
				httpListener);
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception e, int requestID) {
			CommonUtils.dismissLoadingDialog();
			if (requestID == 447) {
				CommonUtils.dismissLoadingDialog();
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerRegister3Activity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerRegister3Activity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String result, int requestID) {
			if (requestID == 71) {

				CommonUtils.dismissLoadingDialog();
				// The parsed SelectItem's checked flag is used as the success flag and its text as
				// the message shown on failure.
				SelectItem result1 = JsonParser.parseResult(result);
				if (result1.isChecked() == true) {
					dialogView();
				} else {
					CommonUtils.showShortToast(LawyerRegister3Activity.this,
							result1.getText());
				}
			}
			else if (requestID == 447) {
				CommonUtils.dismissLoadingDialog();
	    		try {
	    			JSONObject object = new JSONObject(result);
	    			JSONObject data = object.optJSONObject("data");
	    			
	    			// Expects {"data":{"list":[{"id":...,"title":...}]}}; rows with id 15 are left
	    			// out. A missing "data" object throws inside the try and ends in the link_fall
	    			// toast.
	    			JSONArray array = data.optJSONArray("list");
	    			if (array != null && array.length() > 0) {
	    				for (int i = 0; i < array.length(); i++)
	    				{
	    					JSONObject ojb = array.optJSONObject(i);
	    					if (ojb.optInt("id") != 15)
	    					iconName.add(ojb.optString("title"));
	    				}
	    			}
	    		} catch (Exception e) {
	    			CommonUtils.showShortToast(LawyerRegister3Activity.this,
	    					getString(R.string.link_fall));
	    		}
	    		
	    		if (!iconName.equals("")) {
	    			setData();
	    		}			
			}
		}

		public void onCancel() {
		}
	};
	Dialog loadingDialog;

	 private void getData() {
			CommonUtils.showLoadingDialog(this,
					getResources().getString(R.string.wait));
			RequestParams params = ApiClient
					.createParams("Get_law_type");
			ApiClient.sendRequest("https://lawservice.example/api/chinalawyer/index.php",
					447, params, httpListener);
		}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		next = (TextView) findViewById(R.id.next);

		back.setOnClickListener(this);
		next.setOnClickListener(this);

		grid = (MyGridView) findViewById(R.id.grid);
		adapter = new ServeGridAdapter(this, mData);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	/**
	 * 设置图标显示内容
	 */
	final void setData() {// 初始化内容设置图标
       
		// The title is the 1-based position in the filtered list, not the server id: the third
		// kept row gets "3" even if an earlier row with id 15 was skipped.
		for (int i = 0; i < iconName.size(); i++) {
			 FilterItem item = new FilterItem();
			item.setTitle((i+1)+"");
			item.setCount(R.drawable.lushi_ixon_wenhao);
			item.setSubtitle((String)iconName.get(i));
			mData.add(item);
		}
		// Views are bound here, after the items exist, so the adapter starts with the filled list.
		initView();
	}

	/**
	 * 注册提交成功显示框
	 */
	public void dialogView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.register3_submit, null);
		TextView go = (TextView) view.findViewById(R.id.to_index);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				// Broadcast action sent before login opens.
				Intent intent = new Intent("lawyerapp_close_ac");
				sendBroadcast(intent);
				ActivityLauncher.openLoginForResult(LawyerRegister3Activity.this, 6);
				
			}
		});
		DisplayMetrics s = this.getResources().getDisplayMetrics();
		loadingDialog = new Dialog(this, R.style.custom_dialog);
		loadingDialog.setCancelable(false);
		// The dialog is 4/5 of the screen width, e.g. 1080 * 4 / 5 = 864 px.
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
				s.widthPixels * 4 / 5, LinearLayout.LayoutParams.MATCH_PARENT));
		loadingDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		FilterItem item = (FilterItem) mData.get((int) id);
		// Toggles the tapped item and redraws the grid so the new state shows.
		item.setSelected(!item.isSelected());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.next:
			String selectCode = "";
			// Joins the titles of selected items with commas in list order, e.g. items 1 and 3
			// give "1,3"; with no selection nothing is sent and a toast asks for a choice.
			for (int i = 0; i < mData.size(); i++) {
				FilterItem mItem = (FilterItem) mData.get(i);
				if (mItem.isSelected()) {
					if (!selectCode.equals("")) {
						selectCode += ",";
					}
					selectCode += mItem.getTitle();
				}
			}
			if (!selectCode.equals("")) {
				ToRegistered(selectCode);
			} else {
				CommonUtils.showShortToast(this, "请先选择擅长领域");
			}
			break;

		default:
			break;
		}
	}

}
