/*
 * Multi-select grid of legal practice areas. On create it requests "Get_law_type" (what 447) and
 * keeps titles whose id is not 15. It builds one FilterItem per title, numbered from 1, and
 * selects those whose number appears in the comma-separated "skilled_in" extra. Save joins the
 * numbers of the selected items with commas and returns them as "strField" with result code 7;
 * with nothing selected it only shows a toast.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ServeGridAdapter;
import com.dalralio.lawyerapp.model.FilterItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.widget.MyGridView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

public class GoodFieldActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private ImageView back;
	private TextView save;
	private MyGridView grid;
	private ServeGridAdapter adapter;
	/**
	 * FilterItem objects in grid order; each item's title is its 1-based position as text, which
	 * ties it to the numbers in skilled_in and strField.
	 */
	private ArrayList mData = new ArrayList();
	private String  id = null;
	/**
	 * The 14 slots are replaced by the split result in initData.
	 */
	private String[] array = new String[14];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_field);
		this.getData();
		this.initView();
	}
	private void getData() {
		CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
		RequestParams params=ApiClient.createParams("Get_law_type");
		ApiClient.sendRequest("https://api.example/index.php",447, params, httpListener);		
	}
	private void initData() {
		id = this.getIntent().getStringExtra("skilled_in");
		// Example: "2,5" becomes ["2","5"], so the loop selects the items at index 1 and 4. The
		// extra has to be non-null, since split is called on it.
		array = id.split(",");
		// i is compared as text with the saved numbers and selects item i-1, so valid numbers run
		// from 1 to mData.size().
		for (int i=0;i<=mData.size();i++) {
			if (!id.equals("")&&i<=mData.size()) {
				if (Arrays.asList(array).contains(i+"")) {
					((FilterItem) mData.get(i-1)).setSelected(true);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	ArrayList iconName = new ArrayList();
	private ApiCallback httpListener = new ApiCallback() {
		
		public void onCancel() {
			
		}
		
		@Override
		public void onComplete(String json, int what) {
			if (what== 447) {
				CommonUtils.dismissLoadingDialog();
				try{
					JSONObject jsonObject = new JSONObject(json);
					JSONArray array = jsonObject.optJSONObject("data").optJSONArray("list");
					if (array!=null && array.length()>0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.optJSONObject(i);
							// Entries with id 15 are skipped, so grid numbers are positions in the
							// filtered list rather than server ids.
							if (jo.optInt("id")!=15) {
								iconName.add(jo.optString("title"));
							}
						}
					}
				}catch (Exception e){
					CommonUtils.showShortToast(GoodFieldActivity.this, getString(R.string.link_fall));
				}
				if(!iconName.equals("")){
					setData();
				}
			}
		}
		
		@Override
		public void onError(Exception e, int what) {
			if (what== 447) {
				CommonUtils.dismissLoadingDialog();
			}
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(GoodFieldActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(GoodFieldActivity.this, getString(R.string.not_network));
			}else {
				CommonUtils.showShortToast(GoodFieldActivity.this, getString(R.string.link_fall));
			}
		}
	};

	private void initView() {
		this.back = (ImageView) findViewById(R.id.iv_back);
		this.save = (TextView) findViewById(R.id.tv_info_save);
		this.back.setOnClickListener(this);
		this.save.setOnClickListener(this);		

		grid = (MyGridView) findViewById(R.id.grid);
		adapter = new ServeGridAdapter(this, mData);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}
	
	/**
	 * Appends one item per collected title and then applies the saved selection; the item's count
	 * field is set to a drawable resource id.
	 */
	final void setData() {
		for (int i = 0; i < iconName.size(); i++) {
				FilterItem ff = new FilterItem();
				ff.setTitle((i+1)+"");
				ff.setCount(R.drawable.lushi_ixon_wenhao);
				ff.setSubtitle((String) iconName.get(i));
				mData.add(ff);
		}
		this.initData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_info_save:
			// Example: with items 2 and 5 selected the result is "2,5"; a comma is added only
			// before entries after the first.
			String strField = "";
			for (int i = 0; i < mData.size(); i++) {
				FilterItem item = (FilterItem) mData.get(i);
				if (item.isSelected()) {
					if (!strField.equals("")) {
						strField += ",";
					}
					strField += item.getTitle();
				}
			}
			if (!strField.equals("")) {
				Intent intent = new Intent();
				intent.putExtra("strField", strField);
				setResult(7, intent);
				finishActivity();
			}else {
				CommonUtils.showShortToast(this, "请先选择擅长领域");
			}
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips the selection flag stored on the FilterItem and redraws the grid; save later reads
		// the flags back from mData.
		FilterItem item = (FilterItem) mData.get((int) id);
		item.setSelected(!item.isSelected());
		adapter.notifyDataSetChanged();
	}

	
}
