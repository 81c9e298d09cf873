/*
 * Runs the checkout screen for redeeming 积分 goods: it takes one goods id, count and spec string
 * from the launching intent, asks the server for an order preview (request 137), and fills the
 * item list, total and default address from the reply. The user edits receiver name, phone,
 * address and remark on child screens whose results come back through onActivityResult. Submitting
 * first saves the address (request 131), then sends the order (request 138) with the totals stored
 * from the preview and the address id from the save reply. One ApiCallback routes every reply by
 * request code, and a result dialog ends the flow.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.SubmitOrderAdapter;
import com.dalralio.lawyerapp.model.CaseInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商品提交订单
 */
public class SubmitOrderIntegral extends BaseActivity {

	/**
	 * Covers the scroll content while loading and shows the failed or empty states; it is tied to
	 * sv_content in initView.
	 */
	LoadTipView loadView;
	   ImageView iv_back;
	/**
	 * The same list instance is handed to the adapter, so parseData only appends rows and calls
	 * notifyDataSetChanged.
	 */
	private List dataList = new ArrayList();
	private SubmitOrderAdapter adapter;
	private MyListView lv_order;
	private ScrollView sv_content;
	private LinearLayout view_beizhu,view_address;
	LinearLayout layout_submit;
	TextView tv_beizhu,tv_name,tv_tell;
	private TextView tv_address;
	/**
	 * totalPrice, totalNum, nums, goodsids and specStrs come from the 137 reply and are sent back
	 * unchanged by submitOrder.
	 */
	private String totalPrice = "";
	private int totalNum;
	/**
	 * address starts null and is set by the default address or the address editor; addressId is
	 * replaced by the 131 reply just before the order is sent.
	 */
	String addressId,address;
	/**
	 * Both start as "" so check() can trim them; parseData fills them through optString, which
	 * gives "" for a missing key.
	 */
	private String tell = "",name = "";
	private String goodsids;
	private String nums;
	private String specStrs;
	private LinearLayout view_name,view_tell;
	private TextView tv_total_price;
	private Button btn_submit_now;
	/**
	 * These three intent values are used only to build the 137 preview request.
	 */
	private String singleGoodsId = "";
	private int singleGoodsNum = 0;
	private String singleGoodsSpecStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_order_integral);
		singleGoodsId = getIntent().getStringExtra("goodsId");
		singleGoodsNum = getIntent().getIntExtra("goodsNum", 0);
		singleGoodsSpecStr = getIntent().getStringExtra("specStr");
		if (StringUtils.isEmpty(singleGoodsId)) {
			CommonUtils.showShortToast(SubmitOrderIntegral.this, "抱歉，商品信息有误");
			finish();
		} else {
			initView();
			// Keeps the content hidden until parseData or onError settles the load state.
			loadView.showLoading();
			getData1();
		}	
	}
	

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
			iv_back.setOnClickListener(viewClick);
			
			lv_order = (MyListView) findViewById(R.id.lv_order);
			adapter = new SubmitOrderAdapter(SubmitOrderIntegral.this, dataList);
			lv_order.setAdapter(adapter);
			sv_content = (ScrollView) findViewById(R.id.sv_content);
			loadView = (LoadTipView) findViewById(R.id.loadView);
			// The empty state here cannot be refreshed by pulling, so an empty preview stays as a
			// message.
			loadView.setEmptyCanPullRefresh(false);
			loadView.setRelevanceView(sv_content);
			view_beizhu = (LinearLayout) findViewById(R.id.view_beizhu);
			view_address = (LinearLayout) findViewById(R.id.view_address);
			tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
			tv_address = (TextView) findViewById(R.id.tv_address);
			tv_total_price = (TextView) findViewById(R.id.tv_total_price);
			view_beizhu.setOnClickListener(viewClick);
			view_address.setOnClickListener(viewClick);
			
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_tell = (TextView) findViewById(R.id.tv_tell);
			view_name = (LinearLayout) findViewById(R.id.view_name);
			view_tell = (LinearLayout) findViewById(R.id.view_tell);
			view_name.setOnClickListener(viewClick);
			view_tell.setOnClickListener(viewClick);
			
			layout_submit =  (LinearLayout) findViewById(R.id.layout_submit);
			btn_submit_now = (Button) findViewById(R.id.btn_submit_now);
			btn_submit_now.setOnClickListener(viewClick);
	}

	/**
	 * 检查提交信息是否完整
	 */
	private boolean checkSubmitInfo() {
		// Returns false at the first failing check, with one toast for that check; the checks run
		// in the order count, goods ids, counts, address.
		if (totalNum==0) {
			CommonUtils.showShortToast(SubmitOrderIntegral.this, "商品数量不能为0");
			return false;
		}
		if (StringUtils.isEmpty(goodsids)) {
			CommonUtils.showShortToast(SubmitOrderIntegral.this, "抱歉，商品id有误");
			return false;
		}
		
		if (StringUtils.isEmpty(nums)) {
			CommonUtils.showShortToast(SubmitOrderIntegral.this, "抱歉，商品数量有误");
			return false;
		}
		
		if (StringUtils.isEmpty(addressId)||StringUtils.isEmpty(address)) {
			CommonUtils.showShortToast(SubmitOrderIntegral.this, "请先填写收货地址");
			return false;
		}
		return true;
	}
	
	private void getData1() {
		// Request code 137 makes httpListener pass the reply to parseData.
		RequestParams params = ApiClient.createParams("getSubmitData1");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("goods_id", singleGoodsId);
		params.put("number", singleGoodsNum);
		params.put("spec_str", singleGoodsSpecStr);
		ApiClient.sendRequest("https://app-server.example/api/index.php", 137,
				params, httpListener);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 54 is shared by the name, phone and address editors. viewClick launches them
		// with 1, 2 and 3 as the last argument, and the "type" extra chosen here sets name, phone
		// or address. The value is always read from the "address" key. Any result code other than
		// 100 leaves the fields as they were.
		if (requestCode == 54
				&& resultCode == 100) {
			if (data != null) {
				switch (data.getIntExtra("type", 0)) {
				case 1:
					name = data.getStringExtra("address");
					tv_name.setText(name);
					break;
				case 2:
					tell = data.getStringExtra("address");
					tv_tell.setText(tell);
					break;
				case 3:
					address = data.getStringExtra("address");
					tv_address.setText(address);
					break;
				default:
					break;
				}
			}
		} else if (requestCode == 55 && resultCode == 100) {
			if (data != null) {
				// The remark lives only in tv_beizhu; submitOrder reads it from there.
				tv_beizhu.setText(data.getStringExtra("beizhu"));
			}
		}
	}

	/**
	 * 点击
	 */
	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back icon is handled before the switch, and its id falls to the switch's default
			// branch.
			if (v.getId() == iv_back.getId()) {
				finishActivity();
			}
			switch (v.getId()) {
			case R.id.btn_submit_now:
				check();
				break;
			case R.id.view_address:
				// Passes the current address with request code 54 and type 3; the phone and name
				// rows below use 2 and 1.
				ActivityLauncher.startSetAddress(SubmitOrderIntegral.this, address, 54, 3);
				break;
			case R.id.view_beizhu:
				ActivityLauncher.startSetBeizu(SubmitOrderIntegral.this,
						tv_beizhu.getText().toString().trim(), 55);
				break;
			case R.id.view_name:
				ActivityLauncher.startSetAddress(SubmitOrderIntegral.this, tv_name.getText().toString(), 54, 1);
				break;
			case R.id.view_tell:
				ActivityLauncher.startSetAddress(SubmitOrderIntegral.this, tv_tell.getText().toString(), 54, 2);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The same listener serves requests 131, 137 and 138. A successful 131 reply chains into
	 * submitOrder, so the save-then-order sequence runs entirely inside this callback.
	 */
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String response, int requestCode) {
			CommonUtils.logDebug("SubmitOrder", "reponse:" + response);
			// This block is separate from the 137/138 chain below, but a 131 code matches neither
			// of those branches, so only this block runs.
			if (requestCode == 131) {
				try {
					JSONObject json = new JSONObject(response);
					String result = json.optString("result");
					if (result.equals("success")|| result.equals("SUCCESS")) {
						// If the reply has no addressid, optString gives "" and the order is still
						// sent with that value.
						addressId=json.optString("addressid");
						submitOrder();
					} else {
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(SubmitOrderIntegral.this, "收货地址保存失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.dismissLoadingDialog();
					CommonUtils.showShortToast(SubmitOrderIntegral.this, "收货地址保存失败");
				}
			}
			if (requestCode == 137) {
				parseData(response);
			} else if(requestCode==138){
				CommonUtils.logDebug("aaa", response);
				CommonUtils.dismissLoadingDialog();
				 try {
					 JSONObject json=new JSONObject(response);
					 String result=json.optString("result");
					if(result.equals("success")||result.equals("SUCCESS")){
						//更新剩余金额
						MyApplication.getInstance().getUser().setSurplusAmount(json.optDouble("surplus_amount")); 
						showTipDialog(true, "兑换成功", "");
					}else{
						String reason=json.optString("reason");
						if(!StringUtils.isEmpty(reason)){
							showTipDialog(false, "兑换失败", reason);
						}else{
							showTipDialog(false, "兑换失败", "");
						}
					}
				 } catch (Exception e) {
					 showTipDialog(false, "兑换失败", "");
				}
			}
		}

		@Override
		public void onError(Exception error, int requestCode) {
			// A failed preview shows load failed and hides the submit bar. Failed 131 or 138
			// requests only dismiss the loading dialog. The message then depends on the exception
			// type: ApiUnknownException shows its message in a dialog, ApiErrorException shows the
			// no-network toast, and any other error shows the link-failure toast.
			if (requestCode == 137) {
				loadView.showLoadFailed();
				layout_submit.setVisibility(View.INVISIBLE);
			}
			if (requestCode == 131 || requestCode == 138) {
				CommonUtils.dismissLoadingDialog();
			}
			if (error instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(SubmitOrderIntegral.this,
						error.getMessage());
			} else if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(SubmitOrderIntegral.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(SubmitOrderIntegral.this,
						getString(R.string.link_fall));
			}
		}

		public void onCancel() {
		}
	};
	
	
	/**
	 * Holds one result dialog; showTipDialog dismisses any open one before building the next.
	 */
	Dialog myDialog;
	
	/**积分兑换成功/失败*/
	final void showTipDialog(boolean success,String state,String errorMsg){
		if(myDialog!=null&&myDialog.isShowing()){
			myDialog.dismiss();
		}
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_play_state, null);
		TextView tv_state=(TextView) view.findViewById(R.id.tv_state);
		TextView tv_error=(TextView) view.findViewById(R.id.tv_error);
		Button btn1=(Button) view.findViewById(R.id.dialog_btn1);
		Button btn2=(Button) view.findViewById(R.id.dialog_btn2);
		tv_state.setText(state);
		if(success){
			tv_state.setTextColor(getResources().getColor(R.color.play_success_txt));
			tv_error.setVisibility(View.GONE);
			btn1.setText("查看订单");
			btn2.setText("继续购物");
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order list is launched before this screen finishes, so the user lands on
					// it.
					ActivityLauncher.startMyOrder(SubmitOrderIntegral.this);
					Intent intent = new Intent();
					intent.putExtra("pay", "jifen");
					setResult(0,intent);
					finish();
					myDialog.dismiss();
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					finish();
				}
			});
		}else{
			tv_state.setTextColor(getResources().getColor(R.color.play_fail_txt));
			// The error line is shown only when there is a non-empty reason; otherwise it is
			// removed from the layout.
			if(errorMsg!=null&&errorMsg.length()>0){
				tv_error.setVisibility(View.VISIBLE);
				tv_error.setText(errorMsg);
			}else{
				tv_error.setVisibility(View.GONE);
			}
			btn1.setText("返回商城");
			btn2.setText("取消");
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("pay", "pay");
					setResult(0,intent);
					finish();
					myDialog.dismiss();
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
		}
	    DisplayMetrics dm = getResources().getDisplayMetrics();  
	    myDialog = new Dialog(this,R.style.custom_dialog);  
		myDialog.setCancelable(false);
	    // The dialog is 4/5 of the screen width, for example 1080 px gives 864 px.
	    myDialog.setContentView(view, new LinearLayout.LayoutParams(dm.widthPixels*4/5, LinearLayout.LayoutParams.MATCH_PARENT));
		myDialog.show();
	}
	
	/**解析数据*/
	final void parseData(String response) {
		// requestSuccess becomes true only on a success result. Any exception, such as a missing
		// "data" object throwing at the next access, resets it to false, and both paths end in
		// load failed.
		boolean requestSuccess = false;
		try {
			JSONObject json=new JSONObject(response);
			String result=json.optString("result");
			if (result.equals("success")||result.equals("SUCCESS")) {
				requestSuccess=true;
				totalPrice = json.optString("amount");
				totalNum = json.optInt("number");
				nums = json.optString("numbers");
				goodsids = json.optString("goods_ids");
				specStrs = json.optString("spec_strs");
				
				tv_total_price.setText(totalPrice+"");
				
				JSONObject data=json.optJSONObject("data");
				// Each goodsList entry is stored through CaseInfo setters as named: goods_id via
				// setPhone, title via setAvatarUrl, image via setCity, titleStr via setAddress,
				// number via setStatus and spec_str via setImageUrl.
				JSONArray goods_ids=data.optJSONArray("goodsList");
				if (goods_ids!=null&&goods_ids.length()>0) {
					for(int i=0;i<goods_ids.length();i++){
						CaseInfo cases = new CaseInfo();
						JSONObject obj = goods_ids.optJSONObject(i);
						cases.setPhone(obj.optString("goods_id"));
						cases.setAvatarUrl(obj.optString("title"));
						cases.setCity(obj.optString("image"));
						cases.setPrice(obj.optDouble("price"));
						cases.setAddress(obj.optString("titleStr"));
						cases.setStatus(obj.optInt("number"));
						cases.setImageUrl(obj.optString("spec_str"));
						cases.setCount(2);
						dataList.add(cases);
					}
				}
				
				//设置默认的地址
				if(!data.optString("addressInfo").equals("")){
					JSONObject addressInfo=data.optJSONObject("addressInfo");
					addressId=addressInfo.optString("id");
					address=addressInfo.optString("street");
					name=addressInfo.optString("name");
					tell=addressInfo.optString("tel");
					CommonUtils.setTextOrDefault(tv_name,name,"");
					CommonUtils.setTextOrDefault(tv_tell,tell,"");
					CommonUtils.setTextOrDefault(tv_address,address,"");
				}
				adapter.notifyDataSetChanged();
				// A successful reply with no items shows a message rather than load failed,
				// because requestSuccess stays true.
				if (dataList.size() > 0) {
					loadView.hide();
					layout_submit.setVisibility(View.VISIBLE);
				} else {
					loadView.showMessage("暂无要兑换的商品");
					layout_submit.setVisibility(View.INVISIBLE);
				}
			} 
		} catch (Exception e) {
			CommonUtils.logDebug("SubmitOrder", "e:" + e.toString());
			requestSuccess = false;
		}
		if (!requestSuccess) {
			loadView.showLoadFailed();
			layout_submit.setVisibility(View.INVISIBLE);
		}
	}
	
	/**提交订单*/
	final void submitOrder() {
		CommonUtils.showLoadingDialog(SubmitOrderIntegral.this,"正在提交订单...");
		// Combines the preview totals, the addressId from the 131 reply and the current remark;
		// gtype "2" and an empty cart_ids are sent every time. The reply arrives as request 138.
		RequestParams params = ApiClient.createParams("submitOrder");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("gtype", "2");
		params.put("cart_ids", "");
		params.put("goods_ids", goodsids);
		params.put("numbers", nums);
		params.put("spec_strs", specStrs);
		params.put("aid", addressId);
		params.put("amount", totalPrice);
		params.put("number", totalNum);
		params.put("remark", tv_beizhu.getText().toString().trim());
		ApiClient.sendRequest("https://app-server.example/api/index.php", 138,
				params, httpListener);
	}

	/**兑换*/
	protected void check() {
			// Checks name, phone and address in that order and toasts only the first one missing.
			// address is the only one tested for null, because it has no initial value.
			if (name.trim().equals("")) {
				Toast.makeText(SubmitOrderIntegral.this, "请先输入收货人姓名", Toast.LENGTH_SHORT).show();
			} else if (tell.trim().equals("")) {
				Toast.makeText(SubmitOrderIntegral.this, "请先输入收货电话", Toast.LENGTH_SHORT).show();
			}else if (address == null || address.trim().equals("")) {
				Toast.makeText(SubmitOrderIntegral.this, "请先输入收货地址", Toast.LENGTH_SHORT).show();
			} else {	
				// The same loading dialog stays up through both requests. It is dismissed when
				// the 138 response arrives or when either request fails.
				CommonUtils.showLoadingDialog(SubmitOrderIntegral.this,
						"正在提交订单...");
				// Saves the receiver details on the server first; the 131 reply supplies the
				// addressid that submitOrder sends.
				RequestParams params = ApiClient
						.createParams("updateAddress");
				params.put("token", MyApplication.getInstance().getUser().getToken());
				params.put("street", address);
				params.put("name", name);
				params.put("tel", tell);
				ApiClient.sendRequest("https://app-server.example/api/index.php",
						131, params, httpListener);
			}
	}

}
