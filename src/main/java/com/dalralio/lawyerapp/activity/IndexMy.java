/*
 * Fragment that shows the signed-in user's head image, nickname, phone, points and balance, and
 * offers menu entries that open other screens. The profile is read from the application-wide user
 * each time the fragment is created and again on every resume, so edits made on other screens show
 * up when the user returns. Two server calls share one callback and are told apart by request
 * code. Code 86 checks identity verification before the signature screen can open. Code 200 logs
 * out: it resets the application user state, sends a broadcast and opens the login screen.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class IndexMy extends Fragment {

	private String link = "https://app.example/api/lawyer/images/useHelper/index.html";
	/**
	 * Snapshot of the application user taken in initData; updateUserHead reads its head image URL,
	 * so that method relies on initData having set it.
	 */
	private UserInfo userinfo = null;
	private ImageView iv_head;
	TextView edit_info;
	private TextView tv_name, tv_number, tv_center_info, tv_bag, tv_coupon,
			tv_identification, sign, tv_psd, tv_help, tv_about, tv_exit,
			tv_jifen, tv_yuer, tv_7, tv_myweb1, tv_myweb2, tv_myweb3;

	private LinearLayout ll_balance,ll_intg;

	/**
	 * Holds the logout confirm dialog so a later call can dismiss the old one before building a
	 * new one.
	 */
	Dialog myDialog;

	public static String TAG = "IndexMy";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first, because initListener and initData both use the view fields it
		// assigns.
		View view = inflater.inflate(R.layout.index_my, null);
		initView(view);
		initListener();
		initData();
		return view;
	}

	/**
	 * The whole block is skipped when there is no user, so the views keep whatever the layout
	 * shows. Points and balance are turned into text by appending an empty string.
	 */
	private void initData() {
		userinfo = MyApplication.getInstance().getUser();
		if (userinfo != null) {
			updateUserHead();
			CommonUtils.setTextOrDefault(tv_name, userinfo.getNickname(), "用户名称");
			CommonUtils.setTextOrDefault(tv_number,
					IndexLawyerUser.prefixed("手机号码：", userinfo.getPhone()), "手机号码");
			tv_jifen.setText(userinfo.getIntegral() + "");
			tv_yuer.setText(userinfo.getBalance() + "");
		}
	}

	/**
	 * Every view gets the same listener, which tells them apart by view id.
	 */
	private void initListener() {
		edit_info.setOnClickListener(viewOnClick);
		ll_balance.setOnClickListener(viewOnClick);
		ll_intg.setOnClickListener(viewOnClick);
		tv_bag.setOnClickListener(viewOnClick);
		tv_center_info.setOnClickListener(viewOnClick);
		tv_coupon.setOnClickListener(viewOnClick);
		tv_identification.setOnClickListener(viewOnClick);
		sign.setOnClickListener(viewOnClick);
		tv_psd.setOnClickListener(viewOnClick);
		tv_help.setOnClickListener(viewOnClick);
		tv_about.setOnClickListener(viewOnClick);
		tv_exit.setOnClickListener(viewOnClick);
		tv_7.setOnClickListener(viewOnClick);
		tv_myweb1.setOnClickListener(viewOnClick);
		tv_myweb2.setOnClickListener(viewOnClick);
		tv_myweb3.setOnClickListener(viewOnClick);

	}

	/**
	 * Looks up each view by id from the inflated layout; the fields stay null until this runs.
	 */
	private void initView(View view) {
		edit_info = (TextView) view.findViewById(R.id.tv_edit_info);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
		tv_yuer = (TextView) view.findViewById(R.id.tv_yuer);

		ll_balance = (LinearLayout) view.findViewById(R.id.ll_balance);
		ll_intg=(LinearLayout)view.findViewById(R.id.ll_intg);
		tv_bag = (TextView) view.findViewById(R.id.tv_bag);
		tv_center_info = (TextView) view.findViewById(R.id.tv_center_info);
		tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
		tv_identification = (TextView) view.findViewById(R.id.tv_identification);

		sign = (TextView) view.findViewById(R.id.tv_sign);
		tv_psd = (TextView) view.findViewById(R.id.tv_psd);
		tv_help = (TextView) view.findViewById(R.id.tv_help);
		tv_about = (TextView) view.findViewById(R.id.tv_about);
		tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		tv_7 = (TextView) view.findViewById(R.id.tv_7);
		tv_number = (TextView) view.findViewById(R.id.tv_number);

		tv_myweb1 = (TextView) view.findViewById(R.id.tv_myweb1);
		tv_myweb2 = (TextView) view.findViewById(R.id.tv_myweb2);
		tv_myweb3 = (TextView) view.findViewById(R.id.tv_myweb3);
	}

	/**
	 * The edit entry is matched by comparing ids before the switch, and every other registered
	 * view is routed by its layout id. A click on an id that no case lists does nothing.
	 */
	private View.OnClickListener viewOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == edit_info.getId()) {
				// The number passed along with the activity is a request code the caller chooses.
				ActivityLauncher.startIndexMyInfo(getActivity(), 51);
			} else {
				switch (v.getId()) {
				case R.id.tv_identification:
					ActivityLauncher.startIdentityRenZheng(getActivity());
					break;
				case R.id.tv_psd:
					ActivityLauncher.startSignPassword(getActivity());
					break;
				case R.id.tv_help:
					ActivityLauncher.startUseHelp(getActivity());
					break;
				case R.id.tv_about:
					ActivityLauncher.startAbout(getActivity());
					break;
				case R.id.tv_exit:
					showOutLoginDailog();
					break;
				case R.id.tv_sign:
					checkRenzheng();
					break;
				case R.id.tv_bag:
					ActivityLauncher.startOrderManager(getActivity(), 2);
					break;
				case R.id.tv_coupon:
					ActivityLauncher.startCoupon(getActivity(), false,
							21);
					break;
				case R.id.tv_center_info:
					ActivityLauncher.startCenterInfo2(getActivity(), "1");
					break;
				case R.id.tv_7:
					ActivityLauncher.startLawyerShare(getActivity());
					break;
				case R.id.ll_balance:
					ActivityLauncher.startBalance(getActivity());
					break;
				case R.id.ll_intg:
					ActivityLauncher.startShopIntegral(getActivity());		
					break;	
				case R.id.tv_myweb1:
                    // Each web entry builds its page address by appending the current user's token
                    // as a query parameter, then opens it in the ask screen with an empty title
                    // argument.
                    String url1 = "https://app.example/api/lawyer/askCheckList.html?token="+MyApplication.getInstance().getUser().getToken();
					ActivityLauncher.startAsk(getActivity(), url1, "");
					break;
				case R.id.tv_myweb2:
                    String url2 = "https://app.example/api/lawyer/askMy.html?token="+MyApplication.getInstance().getUser().getToken();
					ActivityLauncher.startAsk(getActivity(), url2, "");
					break;
				case R.id.tv_myweb3:
					String url3 = "https://app.example/api/lawyer/askRecord.html?token="+MyApplication.getInstance().getUser().getToken();
					// the token is left out of the log
					CommonUtils.logDebug("url3===","https://app.example/api/lawyer/askRecord.html");
					ActivityLauncher.startAsk(getActivity(), url3, "");
					break;

				}
			}
		}
	};


	/**
	 * The signature screen is opened only after the server confirms the verification state. The
	 * loading dialog shown here stays up until the callback gets request code 86 back, either as a
	 * result or as an error.
	 */
	private void checkRenzheng() {
		CommonUtils.showLoadingDialog(getActivity(), getString(R.string.wait));

		RequestParams params = ApiClient.createParams("renzheng");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		// Type "1" here asks for the state only; the submit screen sends type "2" with full
		// details to the same action.
		params.put("type", "1");
		ApiClient.sendRequest("https://app.example/api/index.php", 86, params, httpListener);

	}

	/**
	 * One callback serves both the verification check (86) and the logout (200).
	 */
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception exception, int requestCode) {
			// The code 86 and code 200 loading dialogs are dismissed here.
			if (requestCode == 86 || requestCode == 200) {
				CommonUtils.dismissLoadingDialog();
			}

			// An ApiUnknownException shows its message in a dialog and still reaches the toast
			// branch below. Every error therefore ends with one toast: the no-network text for
			// ApiErrorException and the link-failed text for anything else.
			if (exception instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(getActivity(),
						exception.getMessage());
			}

			if (exception instanceof ApiErrorException) {
				CommonUtils.showShortToast(getActivity(),
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(getActivity(),
						getString(R.string.link_fall));
			}

		}

		@Override
		public void onComplete(String response, int requestCode) {
			// optString returns an empty string when "code" is absent, so a missing code falls
			// through to the final branch. Only "0101" opens the signature screen; "0099" asks for
			// verification first, "0100" reports a pending review, and any other value reports a
			// failed review. A body that is not JSON shows the link-failed toast instead.
			if (requestCode == 86) {
				CommonUtils.dismissLoadingDialog();
				try {
					JSONObject object = new JSONObject(response);
					if (object != null) {
						String code = object.optString("code");
						if (code.equals("0099")) {
							CommonUtils.showShortToast(getActivity(), "请先进行身份认证");
						} else if (code.equals("0101")) {
							ActivityLauncher.startSign(getActivity());
						} else if (code.equals("0100")) {
							CommonUtils.showShortToast(getActivity(),
									"身份认证审核中，通过认证后才能设置签名");
						} else {
							CommonUtils.showShortToast(getActivity(),
									"身份认证审核失败，通过认证后才能设置签名");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showShortToast(getActivity(),
							getString(R.string.link_fall));
				}
			} else if (requestCode == 200) {
				// The response body is only logged, so the local logout goes ahead whenever this
				// request completes, whatever the server returned.
				CommonUtils.logDebug("OutLogin", "reponse:" + response);
				CommonUtils.dismissLoadingDialog();
				// Replacing the user with an empty UserInfo and clearing the logged-in flag and
				// top activity resets the shared state that other screens read.
				MyApplication.getInstance().setUser(new UserInfo());
				MyApplication.getInstance().setLoggedIn(false);
				MyApplication.getInstance().setTopActivity((Activity) null);

				// Stores the auto-login type read by code outside this fragment.
				PrefsHelper.getInstance(getActivity()).putString(
						"autoLoginType",
						"4");

				// Receivers of this action are told that login is now false.
				Intent intent = new Intent("creditcardmanage_LoginAction");
				intent.putExtra("loginflag", false);
				getActivity().sendBroadcast(intent);

				// Opens the login screen with request code 6, so the hosting activity gets the
				// result.
				ActivityLauncher.openLoginForResult(getActivity(), 6);
			}
		}

		public void onCancel() {

		}

	};

	/**
	 * 显示退出登录的dialog
	 */
	final void showOutLoginDailog() {
		// Dismissing the old dialog first means at most one confirm dialog is shown at a time.
		if (myDialog != null) {
			myDialog.dismiss();
		}

		final View itemView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_tv, null);
		final TextView tv_name_dialog = (TextView) itemView
				.findViewById(R.id.tv_tishi);
		tv_name_dialog.setText("确定切换账号？");

		// The confirm button closes the dialog and starts the logout request, and the cancel
		// button only closes it.
		myDialog = DialogUtils.createConfirmDialog(itemView, getActivity(),
				true, false, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
						clearChannelId();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();

					}
				});

		myDialog.show();
	}

	/**
	 * Shows its own loading text, then posts the logout action with the user's token; the reply
	 * comes back as request code 200.
	 */
	final void clearChannelId() {
		CommonUtils.showLoadingDialog(getActivity(), "正在退出登录...");
		UserInfo user = MyApplication.getInstance().getUser();
		RequestParams params = ApiClient.createParams("OutLogin");
		// User type "0" maps to utype "1" and type "1" maps to utype "2". Any other type sends no
		// utype at all.
		if (user.getUserType().equals("0")) {
			params.put("utype", "1");
		} else if (user.getUserType().equals("1")) {
			params.put("utype", "2");
		}
		params.put("token", user.getToken());
		ApiClient.sendRequest("https://app.example/api/index.php", 200, params, httpListener);
	}

	/**
	 * Calling initData again refreshes the shown values after screens such as profile edit or
	 * balance return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * The image is requested at a square size of my_headimg_wh pixels, passed as both width and
	 * height. It is cached in memory and on disk and drawn with corners rounded by 10. The stub
	 * drawable shows while it loads and again when the URL is empty.
	 */
	public void updateUserHead() {
		int wh = getResources().getDimensionPixelOffset(
				R.dimen.my_headimg_wh);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.my_icon_touxiangz)
				.showImageForEmptyUri(R.drawable.my_icon_touxiangz)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		String iconUrl = ImageOptions.buildImageUrl(userinfo.getHeadImageUrl(),
				wh, wh, 2);
		ImageLoader.getInstance().displayImage(iconUrl, iv_head, options);
	}
}
