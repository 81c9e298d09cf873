/*
 * User main screen hosting four tab fragments in one container. Each fragment is created on first
 * visit and afterwards only hidden or shown. Start-up depends on sign-in: with an empty token it
 * opens login for result 6 and defers initMain until onActivityResult or onNewIntent finds a
 * token; a null fragmentManager marks that setup has not run yet. When signed in it sets up the
 * tabs, sends a version check (request 1) and handles any push payload in the intent. Push JSON is
 * parsed loosely into an object that is never null. Activity results 50 and 51 are passed to the
 * fragments, and the back key leads to a quit dialog.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.ApkDownloadHandler;
import com.dalralio.lawyerapp.model.Region;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.DownloadManager;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.PushRegistrar;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户端首页：底部四个标签（首页、咨询、讨论区、我的）切换 Fragment
 */
public class MainActivity extends BaseFragmentActivity {
	/**
	 * The fragment currently shown; it is hidden on the next switch.
	 */
	private Fragment curFragment;
	/**
	 * "" means no tab yet, so toTab's same-tab check never skips the first switch.
	 */
	private String curTag = "";

	private LinearLayout view_index_first;
	private LinearLayout view_index_counsel;
	private LinearLayout view_index_discussion;
	private LinearLayout view_index_my;
	/**
	 * Indexes match TAGS and toTab's index.
	 */
	private TextView[] tabTexts = new TextView[4];
	/**
	 * This order fixes the tab numbers 0-3.
	 */
	private static final String[] TAGS = { IndexFirst.TAG, IndexCounsel.TAG, IndexDiscussion.TAG, IndexMy.TAG };

	private FragmentManager fragmentManager;
	/**
	 * Kept so pushes and activity results can reach these fragments; the counsel fragment is not
	 * kept.
	 */
	private IndexFirst firstFragment;
	private IndexDiscussion discussionFragment;
	private IndexMy myFragment;
	/**
	 * Time of the last counted back press; 0 puts the first press outside the window.
	 */
	private long exitTime = 0;

	Dialog myDialog;
	/**
	 * The quit dialog is built once and reused.
	 */
	Dialog myDialog2;

	private void checkVersionUpdate() {
		RequestParams params = ApiClient.createParams("update");
		params.put("appid", "com.dalralio.lawyerapp");
		// Answered in httpListener under request code 1.
		ApiClient.sendRequest("https://app.example/api/chinalawyer/index.php", 1, params, httpListener);
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.view_index_first:
					toTab(0);
					break;
				case R.id.view_index_counsel:
					toTab(1);
					break;
				case R.id.view_index_discussion:
					toTab(2);
					break;
				case R.id.view_index_my:
					toTab(3);
					break;
				default:
					break;
			}
		}
	};

	private void initView() {
		view_index_first = (LinearLayout) findViewById(R.id.view_index_first);
		view_index_counsel = (LinearLayout) findViewById(R.id.view_index_counsel);
		view_index_discussion = (LinearLayout) findViewById(R.id.view_index_discussion);
		view_index_my = (LinearLayout) findViewById(R.id.view_index_my);
		tabTexts[0] = (TextView) findViewById(R.id.tv_index_first);
		tabTexts[1] = (TextView) findViewById(R.id.tv_index_counsel);
		tabTexts[2] = (TextView) findViewById(R.id.tv_index_discussion);
		tabTexts[3] = (TextView) findViewById(R.id.tv_index_my);
		view_index_first.setOnClickListener(viewClickListener);
		view_index_counsel.setOnClickListener(viewClickListener);
		view_index_discussion.setOnClickListener(viewClickListener);
		view_index_my.setOnClickListener(viewClickListener);
		fragmentManager = getSupportFragmentManager();
	}

	private void showDialogQuit() {
		if (myDialog2 == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_tv, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
			tv.setText(R.string.main_quit_tip);
			myDialog2 = DialogUtils.createDialog(view, this,
					true, "提示", false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog2.dismiss();
							// Confirming ends the whole process, not just this activity.
							System.exit(0);
						}
					});
		}
		myDialog2.show();
	}

	/**
	 * Does nothing without a download URL; a new dialog is built on each call.
	 */
	final void showDialogUpdateVersion(String message, final String downloadUrl) {
		if (downloadUrl != null && !downloadUrl.equals("")) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_tv, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
			tv.setText(message);
			myDialog = DialogUtils.createDialog(view, this,
					true, "提示", false, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The APK is saved as LawyerApp.apk under a LawyerApp folder in
							// externalDir.
							String savePath = AppConfig.externalDir + "/" + "LawyerApp";
							downLoadUtil = DownloadManager.getInstance();
							downLoadUtil.download(MainActivity.this, downloadUrl, savePath,
									"LawyerApp.apk", new ApkDownloadHandler(downLoadUtil, MainActivity.this));
							Toast.makeText(MainActivity.this, "正在下载...", Toast.LENGTH_SHORT).show();
							myDialog.dismiss();
						}
					});
			myDialog.show();
		}
	}

	private void showTabData(String tag) {
		curTag = tag;
		// Looks up by tag first, so a fragment the manager already holds is reused instead of
		// duplicated.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragment == null) {
			if (IndexFirst.TAG.equals(tag)) {
				firstFragment = new IndexFirst();
				fragment = firstFragment;
			} else if (IndexCounsel.TAG.equals(tag)) {
				fragment = new IndexCounsel();
			} else if (IndexDiscussion.TAG.equals(tag)) {
				discussionFragment = new IndexDiscussion();
				fragment = discussionFragment;
			} else {
				myFragment = new IndexMy();
				fragment = myFragment;
			}
			// Added with its tag so the lookup finds it on later visits.
			transaction.add(R.id.container, fragment, tag);
		}
		// Hiding the previous fragment and showing the target happen in the same transaction.
		if (curFragment != null) {
			transaction.hide(curFragment);
		}
		transaction.show(fragment);
		transaction.commit();

		curFragment = fragment;
	}

	/**
	 * 切换到第 index 个标签：0 首页，1 咨询，2 讨论区，3 我的
	 */
	public void toTab(int index) {
		// Tapping the current tab does nothing.
		if (curTag.equals(TAGS[index])) {
			return;
		}
		showTabData(TAGS[index]);
		int colorDef = getResources().getColor(R.color.law_black2);
		int colorTab = getResources().getColor(R.color.app_maincolor);
		// The selected tab gets the main colour and the rest get law_black2.
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setTextColor(i == index ? colorTab : colorDef);
		}
	}

	DownloadManager downLoadUtil = null;

	private ApiCallback httpListener = new ApiCallback() {

		// Failures are ignored, so the version check fails silently.
		@Override
		public void onError(Exception e, int requestCode) {
		}

		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode == 1) {
				// The update info comes back in a Region, read as city for the version number,
				// district for the dialog text and street for the download URL.
				Region region = JsonParser.parseAppInfo(result);
				if (region == null) {
					return;
				}
				double newVersionId = 0, currentVersionId = 0;
				try {
					// E.g. city "12" against version code 11 shows the dialog; a non-numeric city
					// leaves 0 and no dialog.
					newVersionId = Double.parseDouble(region.getCity());
					currentVersionId = CommonUtils.getVersionCode(MainActivity.this);
				} catch (Exception e) {
					newVersionId = 0;
				}
				if (newVersionId > currentVersionId) {
					showDialogUpdateVersion(region.getDistrict(), region.getStreet());
				}
			}
		}

		public void onCancel() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// An empty token defers initMain, so fragmentManager stays null until sign-in succeeds.
		if (MyApplication.getInstance().getUser().getToken().equals("")) {
			ActivityLauncher.openLoginForResult(this, 6);
		} else {
			initMain();
			checkVersionUpdate();
			CommonUtils.logDebug("TuiShong", "handleThePushInfo：from OnCreate");
			// A missing extra is handled, since parsePush returns an empty object.
			handleThePushInfo(this, getIntent().getStringExtra("pushJsonStr"));
		}
	}

	private void initMain() {
		initView();
		// Clearing the tag makes sure toTab(0) is not skipped.
		curTag = "";
		toTab(0);
		PushRegistrar.register(this);
		MyApplication.getInstance().setTopActivity(this);
	}

	private void initIfSignedIn() {
		// Runs initMain at most once, and only when a token is present.
		if (fragmentManager == null && !MyApplication.getInstance().getUser().getToken().equals("")) {
			initMain();
		}
	}

	/**
	 * Nothing is written to outState and super is not called, so the framework gets no saved state
	 * from this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 推送到达（应用在前台）：公告显示在首页
	 */
	public void handleThePushInfo2(Context context, String pushJsonStr) {
		// Foreground variant: only notices (msg_type 1) are handled, and they only update the home
		// label without opening anything.
		JSONObject push = parsePush(pushJsonStr);
		if (push.optInt("msg_type", -1) == 1) {
			String strUrl = push.optString("url");
			String strTitle = push.optString("title");
			// Needs both URL and title, and the home fragment must already exist.
			if (!StringUtils.isEmpty(strUrl) && !StringUtils.isEmpty(strTitle) && firstFragment != null) {
				firstFragment.setNotice(strUrl, strTitle);
			}
		}
	}

	/**
	 * 点击推送：公告（msg_type 1）打开公告页；用户（utype 1）的消息（2）打开消息中心，订单（3）打开订单管理
	 */
	public void handleThePushInfo(Context context, String pushJsonStr) {
		JSONObject push = parsePush(pushJsonStr);
		// -1 is used when a key is missing, so no branch below matches.
		int whatType = push.optInt("msg_type", -1);
		int userType = push.optInt("utype", -1);
		CommonUtils.logDebug("TuiShong", "handleThePushInfo：whatType：" + whatType + " userType:" + userType
				+ " userUid:" + push.optString("uid"));
		// The notice page opens even if the home fragment has not been created.
		if (whatType == 1) {
			String strUrl = push.optString("url");
			String strTitle = push.optString("title");
			if (!StringUtils.isEmpty(strUrl) && !StringUtils.isEmpty(strTitle)) {
				if (firstFragment != null) {
					firstFragment.setNotice(strUrl, strTitle);
				}
				ActivityLauncher.startMyWeb(this, strUrl, strTitle, true);
			}
		}
		// Message and order routing applies only to utype 1.
		if (userType == 1) {
			if (whatType == 2) {
				ActivityLauncher.startCenterInfo(this, CenterInfoActivity.FROM_USER_TYPE);
			} else if (whatType == 3) {
				ActivityLauncher.startOrderManager(this, OrderManagerActivity.ORDER);
			}
		}
	}

	/**
	 * Never returns null: empty or malformed input yields an empty object whose opt* calls return
	 * their defaults.
	 */
	private static JSONObject parsePush(String pushJsonStr) {
		if (!TextUtils.isEmpty(pushJsonStr)) {
			try {
				return new JSONObject(pushJsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONObject();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6) {
			// 启动时未登录：登录界面无论带不带结果 100 回来，已登录就初始化
			initIfSignedIn();
		} else if (requestCode == 50) {
			// Request 50 is forwarded only if the discussion fragment exists; the result code is
			// not checked.
			if (discussionFragment != null) {
				discussionFragment.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 51 && resultCode == 101) {
			// 头像已修改
			if (myFragment != null) {
				myFragment.updateUserHead();
			}
			if (discussionFragment != null) {
				discussionFragment.updateUserHead();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A press more than 2000 ms after the last counted one shows a toast; a press within that
		// time opens the quit dialog. E.g. presses at 0 and 1500 ms open the dialog, but a press
		// at 2500 ms only toasts again. Returning true consumes the key, so back never finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				showDialogQuit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 登录界面以 CLEAR_TOP|SINGLE_TOP 重新打开本界面时也可能是刚登录
		initIfSignedIn();
		// The payload read here comes from the new intent, not the original launch intent.
		CommonUtils.logDebug("TuiShong", "handleThePushInfo：from onNewIntent");
		handleThePushInfo(this, intent.getStringExtra("pushJsonStr"));
	}
}
