/*
 * Shows one contract's title, page images and signers, and lets the current user either start
 * signing or send a sign reminder. onCreate reads the contract id from the intent and requests the
 * details, unless the id is empty, in which case it finishes at once. Every server reply goes to
 * the one httpListener, which branches on the request code: 207 for the details, 203 for the
 * default-signature check, and 209 for the reminder. The 207 reply fills the shared users and
 * imgPaths lists and decides which action buttons appear. A result of 100 from the web signing
 * page is passed up to the caller before this screen finishes.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ContractUserAdapter;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.Signer;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView back;
	private LinearLayout layout_content;
	
	/**
	 * Signer objects parsed from the 207 reply. The adapter holds this same list, so rows appear
	 * only after notifyDataSetChanged.
	 */
	ArrayList users = new ArrayList();
	private ListView lv_users;
	ContractUserAdapter adapter;
	
	LoadTipView loadView;
	
	String contractId = "";
	
	/**
	 * Full image URLs in page order. The position in this list is the index stored in each
	 * thumbnail's tag and the start index handed to the big-image browser.
	 */
	ArrayList imgPaths = new ArrayList();
	TextView tv_contract_name;
	
	/**
	 * Reminder row, made visible only by the 207 reply when the current user has already signed
	 * and the contract status is not "1".
	 */
	LinearLayout ll_sign;
	private TextView tv_sign;
	
	private LinearLayout ll_contracts;
	
	/**
	 * Hidden in initView and shown only when the current user is a signer with is_sign 0. Clicking
	 * it starts the default-signature check.
	 */
	TextView tv_next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_detail);
		
		contractId = getIntent().getStringExtra("id");
		// With no id there is nothing to request, so the screen closes before initView runs.
		if(StringUtils.isEmpty(contractId)) {
			CommonUtils.showShortToast(this, "合同信息有误");
			finish();
		} else {
			initView();
			// The loading state stays until the 207 reply either hides the view or replaces it
			// with a tip, or until onError shows a load failure.
			loadView.showLoading();
			getData();
		}
	}
	
	private void getData() {
		RequestParams params = ApiClient.createParams("contract_detail");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("id",contractId);
		// Request code 207 routes the reply to the detail branch of httpListener.
		ApiClient.sendRequest("https://api.example/service/index.php", 207, params, httpListener);
	}

	private void hurrySign(){
		// The dialog is closed by the 209 branch of both onComplete and onError.
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("hurry_sign");
		params.put("token",MyApplication.getInstance().getUser().getToken());
		params.put("type", "2");
		params.put("id",contractId);
		ApiClient.sendRequest("https://api.example/service/index.php", 209, params, httpListener);
	}
	
private void initView() {
		
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_next.setVisibility(View.GONE);
		
		tv_contract_name = (TextView) findViewById(R.id.tv_contract_name);
		
		ll_contracts = (LinearLayout) findViewById(R.id.ll_contracts);
		
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		
		ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
		
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_sign.setOnClickListener(this);
		
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);//设置不可以下拉刷新页面
		loadView.setRelevanceView(layout_content);
		
		lv_users = (ListView) findViewById(R.id.lv_users);
		// The adapter gets the users list itself, not a copy, so rows added later in the 207
		// branch show up after notifyDataSetChanged.
		adapter = new ContractUserAdapter(this, users);
		lv_users.setAdapter(adapter);
	
	}
	
	/**
	 * Inflates one item per image path and appends it to ll_contracts. It is called once, after
	 * the 207 reply has filled imgPaths.
	 */
	final void setContractImg() {
		// The same pixel size is passed as both width and height to buildImageUrl.
		int w = getResources().getDimensionPixelOffset(R.dimen.contract_item_h);
		DisplayImageOptions options = ImageOptions.createOptions(R.drawable.loading_03);
		for(int i=0; i<imgPaths.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.contract_item, null);
			ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
			LinearLayout view_delete = (LinearLayout) view.findViewById(R.id.view_delete);
			// The delete overlay of the shared item layout is hidden on this screen.
			view_delete.setVisibility(View.GONE);
			
			// The index is stored as a string tag, and imgClick parses it back to open the browser
			// at that image.
			iv_image.setTag(""+i);
			iv_image.setOnClickListener(imgClick);
			String url = ImageOptions.buildImageUrl((String)imgPaths.get(i), w, w, 2);
			ImageLoader.getInstance().displayImage(url, iv_image, options);
			
			ll_contracts.addView(view);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 65 is the request code given to startContractWeb in the 203 branch. ContractWebActivity
		// sets result 100 in its finishSign handler, and passing 100 on lets ContractOrderActivity
		// (request 64) refresh its list.
		if(requestCode == 65) {
			if(resultCode == 100) { //签名成功
				setResult(100);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_next:
			getDefaultSignUrl();
			
			break;
			
		case R.id.tv_sign://催签
			hurrySign();
			break;	
		default:
			break;
		}
	}

	/**
	 * Sends no contract id. The 203 branch only checks that data.path is non-empty, then builds
	 * the signing page URL itself from the token, contractId and the current time.
	 */
	private void getDefaultSignUrl() {
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("getDefaultSignUrl");
		params.put("token",MyApplication.getInstance().getUser().getToken() );
		params.put("type", "1");
		ApiClient.sendRequest("https://api.example/service/index.php", 203, params, httpListener);
	}
	
	private ApiCallback httpListener = new ApiCallback() {
		
		@Override
		public void onComplete(String result, int requestCode) {
			
			if(requestCode == 207) {
				// ok becomes true only when the result is "success". A JSONException, such as a
				// missing "data" object in getJSONObject, sets it back to false.
				boolean ok = false;
				String title = "";
				
				try {
					JSONObject jsonRoot = new JSONObject(result);
					String status = jsonRoot.optString("result");
					
					if(status.equals("success")) {
						ok = true;
						JSONObject data = jsonRoot.getJSONObject("data");
						

						title = data.optString("title");
						
						JSONArray imgs = data.optJSONArray("img_url");
						// Relative paths get the service base prefix. A time query value is added
						// so each load gives a different URL: "a.png" becomes base +
						// "a.png?time=<millis>".
						if(imgs != null && imgs.length()>0) {
							for(int i=0; i<imgs.length(); i++) {
								JSONObject imgJson = imgs.optJSONObject(i);
								String path = imgJson.optString("path");
								if(!StringUtils.isEmpty(path)) {
									if(!path.startsWith("http"))
										path = "https://api.example/service/"+path;
									String url = path + "?time="+System.currentTimeMillis();
									imgPaths.add(url);
								}
							}
						}
						
						String currentUserId = MyApplication.getInstance().getUser().getUserId();
						JSONArray userArray = data.optJSONArray("signatory");
						if(userArray != null && userArray.length()>0) {
							for(int j=0; j<userArray.length(); j++) {
								JSONObject user = userArray.optJSONObject(j);
								Signer u = new Signer();
								String uid = user.optString("uid");
								String realname = user.optString("realname");
								String avatar = user.optString("avatar");
								// optInt returns 0 for a missing key, so a signer without is_sign
								// counts as unsigned. Likewise a missing is_originator leaves
								// originator unset.
								int is_sign = user.optInt("is_sign");
								int is_originator = user.optInt("is_originator");
								u.setUid(uid);
								u.setRealName(realname);
								u.setAvatar(avatar);
								u.setIsSign(is_sign);
								if(is_originator == 1)
									u.setOriginator(true);
								// sign_time holds seconds and is multiplied by 1000 for Date: "1"
								// becomes 1000 ms. The time is formatted in the device's default
								// time zone. A value that does not parse leaves signTime empty.
								if(is_sign == 1) {
									String sign_time = user.optString("sign_time");
									String signTime = "";
									if(!StringUtils.isEmpty(sign_time)) {
										try {
											long t = Long.parseLong(sign_time);
											t = t * 1000L;
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											signTime = sdf.format(new Date(t));
										} catch (Exception e) {}
									}
									u.setSignTime(signTime);
								} 
								// optString never returns null, so equals is called on a string.
								// Only the current user's entry affects the two action controls.
								if(u.getUid().equals(currentUserId)) {
									if(u.getIsSign() == 0 )
										tv_next.setVisibility(View.VISIBLE);
									if(u.getIsSign() == 1 && !data.optString("status").equals("1")){//本人已签名，合同状态不为1时显示催签
									     ll_sign.setVisibility(View.VISIBLE);
								    }
								}
								users.add(u);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ok = false;
				}
				
				// Any failure, whether parse error or non-success status, shows a tip in place of
				// the content, and nothing is rendered.
				if(!ok) 
					loadView.showTip("合同信息有误");
				else {
					tv_contract_name.setText(title);
					// Images are built only here, after imgPaths has been fully filled.
					setContractImg();
					adapter.notifyDataSetChanged();
					loadView.hide();
				}
			} else if (requestCode == 203) {
				boolean ok = false;
				CommonUtils.dismissLoadingDialog();
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					// If data.path is present, the signing page opens for result with request code
					// 65. The token and contract id go in the query, along with a timestamp value.
					if(jsonObject!=null) {
						if(jsonObject.optString("result").equals("success")) {
							JSONObject jsonData = jsonObject.optJSONObject("data");
							if(jsonData!=null) {
								if(!StringUtils.isEmpty(jsonData.optString("path"))) {
									ok = true;
									String path = "https://api.example/service/lawyer/signPaper_ios.html?"+"token="+MyApplication.getInstance().getUser().getToken()+"&id="+contractId+"&timeplete="+System.currentTimeMillis();
									ActivityLauncher.startContractWeb(ContractDetailActivity.this, path, "", 65);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Reached on a non-success result, a missing data object, an empty path or a parse
				// error. The user is sent to set a default signature instead.
				if(!ok) {
					CommonUtils.showLongToast(ContractDetailActivity.this, "请先设置默认签名");
					ActivityLauncher.startSign(ContractDetailActivity.this);
				}
			} else if(requestCode == 209){
				// isChecked is read as success and getText as the server's message. A generic
				// failure text is used when the message is empty.
				SelectItem back = JsonParser.parseResult(result);
				if(back.isChecked()){
					CommonUtils.showShortToast(ContractDetailActivity.this, "催签成功");
				} else {
					String msg = back.getText();
					if(StringUtils.isEmpty(msg))
						CommonUtils.showShortToast(ContractDetailActivity.this, "催签失败");
					else 
						CommonUtils.showShortToast(ContractDetailActivity.this, msg);
				}

				CommonUtils.dismissLoadingDialog();
			}
		}
		
		@Override
		public void onError(Exception e, int requestCode) {
			// Cleanup runs per request code before the shared message logic.
			if(requestCode == 209){
				CommonUtils.dismissLoadingDialog();
			}

			if(requestCode == 203) {
				CommonUtils.dismissLoadingDialog();
			}
			if(requestCode == 207) {
				loadView.showLoadFailed();
			}
			
			// An ApiUnknownException shows its message in a dialog and then also reaches the else
			// branch below, so the link_fall toast is shown as well.
			if(e instanceof ApiUnknownException)
				DialogUtils.showMessageDialog(ContractDetailActivity.this, e.getMessage() );
			if (e instanceof ApiErrorException)
				CommonUtils.showShortToast(ContractDetailActivity.this, getString(R.string.not_network));
			else
				CommonUtils.showShortToast(ContractDetailActivity.this, getString(R.string.link_fall));
			

		}
		
		@Override
		public void onCancel() {
			
		}
	};
	
	private View.OnClickListener imgClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Nothing to browse before any image has loaded.
			if(imgPaths.size() == 0) {
				return;
			}
			
			String tag = (String) v.getTag();
			// Defaults to the first image when the tag is empty or not a number.
			int index = 0;
			if(!StringUtils.isEmpty(tag)) {
				try {
					index = Integer.parseInt(tag);
				} catch (Exception e) {}
			}
			
			ActivityLauncher.startBigImgBrowse(ContractDetailActivity.this, index, imgPaths);
		}
	};
}
