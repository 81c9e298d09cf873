/*
 * Shows the logged-in lawyer's profile and menu, and runs logout. Views are bound in findView and
 * then filled by initData from the app-wide user held by MyApplication; initData runs again on
 * every resume. Every menu view uses this fragment as its click listener, and onClick sends each
 * view id to a screen via ActivityLauncher, to the host activity, or to a web page. Logout goes
 * through a confirmation dialog, then outLogin, then clearChannelId, and finishes in httpListener,
 * which resets the shared login state and opens the login screen.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.PrefsHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECDevice.OnLogoutListener;

/**
 * 我的律师页面
 *
 */
public class IndexLawyerUser extends Fragment implements OnClickListener{

	/**
	 * Public and non-final, so other code can reassign it.
	 */
	public static String TAG = "IndexLawyerUser";

	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_number;
	private TextView tv_income;
	private TextView tv_jifen;
	private LinearLayout ll_balance;
	private LinearLayout ll_intg;
	private TextView tv_edit_info;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;
	private TextView tv_6;
	private TextView tv_7;
	private TextView tv_8;
	private TextView tv_9;
	private TextView tv_10;
	private TextView tv_myweb1;
	private TextView tv_myweb2;
	private TextView tv_myweb3;
	private TextView tv_myweb0;
	/**
	 * Kept so showOutLoginDailog can dismiss an earlier dialog and the dialog's own button
	 * listeners can close it.
	 */
	Dialog myDialog;
	/**
	 * Snapshot of the global user taken by initData; it is replaced on each refresh.
	 */
	private UserInfo userinfo = null;
	


	
	/**
	 * Handles the result of the OutLogin request sent by clearChannelId, which also showed the
	 * loading dialog that this callback dismisses.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String response, int statusCode) {
			// Only a 200 status runs the reset. It swaps in an empty UserInfo, clears the
			// logged-in flag and top activity, and stores autoLoginType before broadcasting and
			// opening login.
			if(statusCode == 200){
				CommonUtils.logDebug("OutLogin", "reponse:" + response);
				CommonUtils.dismissLoadingDialog();
				MyApplication.getInstance().setUser(new UserInfo());
				MyApplication.getInstance().setLoggedIn(false);
				MyApplication.getInstance().setTopActivity(null);
				PrefsHelper.getPrefs(getActivity()).putString("autoLoginType", "4");
				
				// Receivers registered for this action get loginflag false, so they can react to
				// the logout.
				Intent intentLogin=new Intent("creditcardmanage_LoginAction");
				intentLogin.putExtra("loginflag", false);
				getActivity().sendBroadcast(intentLogin);
				
				ActivityLauncher.openLoginForResult(getActivity(), 6);
			}
		}

		@Override
		public void onError(Exception e, int statusCode) {
			CommonUtils.dismissLoadingDialog();
			// The two checks are independent, so an ApiUnknownException shows its message dialog
			// and also the link_fall toast. An ApiErrorException shows only the not_network toast.
			if (e instanceof ApiUnknownException )
				DialogUtils.showMessageDialog(getActivity(), e.getMessage());
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(), getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(), getString(R.string.link_fall));
			}
		}

		// Cancellation needs no handling here.
		public void onCancel() {
			
		}
	};

	/**
	 * Assumes the global user and its user type are non-null, since equals is called on the type
	 * directly.
	 */
	private void clearChannelId() {
		CommonUtils.showLoadingDialog(getActivity(), "正在退出登录...");
		UserInfo user = MyApplication.getInstance().getUser();
		RequestParams params = ApiClient.createParams("OutLogin");
		// User type "0" sends utype "1" and type "1" sends utype "2". Any other type sends the
		// request without utype.
		if (user.getUserType().equals("0")) {
			params.put("utype", "1");
		} else if (user.getUserType().equals("1")) {
			params.put("utype", "2");//律师默认2
		}

		params.put("token", user.getToken());
		// The result is delivered to httpListener.
		ApiClient.sendRequest(
				"https://app.service.example/api/index.php",
				200, params, httpListener);
	}
	
	/**
	 * Must run before initData, which writes into these views. It registers this fragment as the
	 * listener for all 17 clickable views, so onClick must cover their ids.
	 */
	private void findView(View view){
		iv_head=(ImageView) view.findViewById(R.id.iv_head);
		tv_name=(TextView) view.findViewById(R.id.tv_name);
		tv_number=(TextView) view.findViewById(R.id.tv_number);
		tv_income=(TextView) view.findViewById(R.id.tv_income);
		tv_jifen=(TextView) view.findViewById(R.id.tv_jifen);
		tv_edit_info=(TextView) view.findViewById(R.id.tv_edit_info);
		ll_balance=(LinearLayout) view.findViewById(R.id.ll_balance);
		ll_intg=(LinearLayout) view.findViewById(R.id.ll_intg);
		tv_1=(TextView) view.findViewById(R.id.tv_1);
		tv_2=(TextView) view.findViewById(R.id.tv_2);
		tv_3=(TextView) view.findViewById(R.id.tv_3);
		tv_4=(TextView) view.findViewById(R.id.tv_4);
		tv_5=(TextView) view.findViewById(R.id.tv_5);
		tv_6=(TextView) view.findViewById(R.id.tv_6);
		tv_7=(TextView) view.findViewById(R.id.tv_7);
		tv_8=(TextView) view.findViewById(R.id.tv_8);
		tv_9=(TextView) view.findViewById(R.id.tv_9);
		tv_10=(TextView) view.findViewById(R.id.tv_10);

		tv_myweb1=(TextView) view.findViewById(R.id.tv_myweb1);
		tv_myweb2=(TextView) view.findViewById(R.id.tv_myweb2);
		tv_myweb3=(TextView) view.findViewById(R.id.tv_myweb3);
		tv_myweb0=(TextView) view.findViewById(R.id.tv_myweb0);

		tv_myweb1.setOnClickListener(this);
		tv_myweb2.setOnClickListener(this);
		tv_myweb3.setOnClickListener(this);
		tv_myweb0.setOnClickListener(this);
		
		tv_edit_info.setOnClickListener(this);
		ll_balance.setOnClickListener(this);
		ll_intg.setOnClickListener(this);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
		tv_5.setOnClickListener(this);
		tv_6.setOnClickListener(this);
		tv_7.setOnClickListener(this);
		tv_8.setOnClickListener(this);
		tv_9.setOnClickListener(this);
		tv_10.setOnClickListener(this);
	}

	/**
	 * Does nothing if MyApplication has no user. Otherwise it loads the avatar and fills the four
	 * text fields.
	 */
	private void initData(){
		userinfo = MyApplication.getInstance().getUser();
		if (userinfo != null){
			int roundRadius=10;
			int headSize = getResources().getDimensionPixelOffset(R.dimen.my_headimg_wh);
			// Rounded corners of radius 10, the same placeholder while loading and for an empty
			// URI, and memory plus disk caching, so repeat loads on resume can come from cache.
			DisplayImageOptions options = new DisplayImageOptions.Builder().
					showImageOnLoading(R.drawable.my_icon_touxiangz).
					showImageForEmptyUri(R.drawable.my_icon_touxiangz).
					cacheInMemory(true).
					cacheOnDisk(true).
					displayer(new RoundedBitmapDisplayer(roundRadius)).build();
					// The requested image is square, using my_headimg_wh for both width and
					// height.
					String avatarUrl = ImageOptions.buildImageUrl(userinfo.getHeadImage(), headSize, headSize, 2);
							ImageLoader.getInstance().displayImage(avatarUrl, iv_head, options);

			// Phone, balance and level pass through prefixed, so a missing value becomes null
			// rather than text like "￥null". The third argument is the fallback text.
			CommonUtils.setTextOrDefault(tv_name, userinfo.getName(), "律师姓名");
			CommonUtils.setTextOrDefault(tv_number, prefixed("手机号码：", userinfo.getPhone()), "手机号码");
			CommonUtils.setTextOrDefault(tv_income, prefixed("￥", userinfo.getBalance()), "￥0.00");
			CommonUtils.setTextOrDefault(tv_jifen, prefixed("LV", userinfo.getLevel()), "LV0");
		}
	}

	/**
	 * Returns prefix plus value, or null when the value is missing. For example, prefixed("LV", 3)
	 * gives "LV3", while null, "" or the string "null" all give null.
	 */
	static String prefixed(String prefix, Object value) {
		if (value == null || String.valueOf(value).length() == 0 || String.valueOf(value).equals("null")) {
			return null;
		}
		return prefix + value;
	}

	/**
	 * 注销
	 */
	final void outLogin() {
		// Only user type "1" is logged out of ECDevice. unInitial waits for the logout callback,
		// but clearChannelId is called at once without waiting for it.
		UserInfo user = MyApplication.getInstance().getUser();
		/**
		 * 注销云之讯
		 */
		if (user.getUserType().equals("1")) {// 律师注销
			ECDevice.logout(new OnLogoutListener() {

				@Override
				public void onLogout() {
					ECDevice.unInitial();
				}
			});
		}
		clearChannelId();//注销

	}

	//显示dialog
	private void showOutLoginDailog(){
		// Dismisses any earlier dialog first, so repeated taps do not stack dialogs.
		if(myDialog!=null)myDialog.dismiss();

		LayoutInflater mInflater = LayoutInflater.from(getActivity());

		View dia_view= mInflater.inflate(R.layout.dialog_tv, null);
		TextView tv_tishi=(TextView) dia_view.findViewById(R.id.tv_tishi);
		tv_tishi.setText("确定切换账号？");
		// The first listener confirms: it dismisses the dialog and calls outLogin. The second
		// listener only dismisses.
		myDialog = DialogUtils.createDialog(dia_view, getActivity(), true, false, new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				outLogin();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findView has to come before initData.
		View view=inflater.inflate(R.layout.index_lawyer_user, null);
		findView(view);
		initData();
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the profile when returning from other screens, such as the edit-info screen
		// opened from onClick.
		initData();
	}

	@Override
	public void onClick(View v) {
		// ll_intg is registered but does nothing. The tv_3 case casts the host to
		// LawyerMainActivity, so this fragment must sit in that activity. The tv_myweb cases
		// append the current user's token unencoded to a page URL and open it through startAsk
		// with an empty second argument.
		switch (v.getId()) {
		case R.id.tv_edit_info:
			//编辑资料
			ActivityLauncher.startIndexLawyerInfo(getActivity());
			break;
		case R.id.ll_balance:
			//余额
			ActivityLauncher.startLawerIncome(getActivity());
			break;
		case R.id.ll_intg:
			//积分
			break;
		case R.id.tv_1:
			//他们的评论
			ActivityLauncher.startLawyerDiscuss(getActivity());
			break;
		case R.id.tv_2:
			//我的服务
			ActivityLauncher.startMyServe(getActivity());
			break;
		case R.id.tv_3:
			//我的订单
			((LawyerMainActivity)getActivity()).toOrderFragment();
			break;
		case R.id.tv_4:
			//我的消息
			ActivityLauncher.startCenterInfo(getActivity(),"2");
			break;
		case R.id.tv_5:
			//我的银行卡
			ActivityLauncher.startBankCardAdd(getActivity());
			break;
		case R.id.tv_6:
			//关于我们
			ActivityLauncher.startAbout(getActivity());
			break;
		case R.id.tv_7:
			//微信推广
			ActivityLauncher.startLawyerShare(getActivity());
			break;
		case R.id.tv_8:
			//视频讲堂
			ActivityLauncher.startPlayVideo(getActivity());
			break;
		case R.id.tv_9:
			//退出
			showOutLoginDailog();
			break;
		case R.id.tv_10:
			//全部评论
			ActivityLauncher.startAllComment(getActivity());
			break;
		case R.id.tv_myweb0:
			//提问
			String	urlAsk0="https://app.service.example/api/lawyer/ask_law.html?token="+MyApplication.getInstance().getUser().getToken();
			ActivityLauncher.startAsk(getActivity(),urlAsk0,"");
			break;
		case R.id.tv_myweb1:
			//受邀回答
			String	urlAsk1="https://app.service.example/api/lawyer/askCheckList_law.html?token="+MyApplication.getInstance().getUser().getToken();
			ActivityLauncher.startAsk(getActivity(),urlAsk1,"");
			break;
		case R.id.tv_myweb2:
			//我的回答
			String	urlAsk2="https://app.service.example/api/lawyer/askMy_law.html?token="+MyApplication.getInstance().getUser().getToken();
			ActivityLauncher.startAsk(getActivity(),urlAsk2,"");
			break;
		case R.id.tv_myweb3:
			//我的问答
			String	urlAsk3="https://app.service.example/api/lawyer/askRecord_law.html?token="+MyApplication.getInstance().getUser().getToken();
			ActivityLauncher.startAsk(getActivity(),urlAsk3,"");
			break;
		default:
			break;
		}
	}


}
